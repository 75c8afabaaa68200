/*
 * Base class whose show, hide and dismiss hooks do nothing, so subclasses override only what they
 * need.
 */
package com.lorsator.installertool.listeners;

public abstract class EmptyListener {

    /**
     * 空实现
     */
    public void onShow() {}

    public void onHide() {}

    public void onDismiss() {}

}
