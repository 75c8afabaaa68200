/*
 * Callback set for three view states: idle, loading and error.
 */
package com.lorsator.installertool.listeners;

public interface StateCallbacks {

    void onIdle();

    void onLoading();

    void onError();
}
