/*
 * Pair of callbacks marking the start and the end of a load.
 */
package com.lorsator.installertool.listeners.callbacks;

public interface LoadCallbacks {

    /**
     * 开始加载
     */
    void onLoadStart();

    /**
     * 加载结束
     */
    void onLoadEnd();

}
