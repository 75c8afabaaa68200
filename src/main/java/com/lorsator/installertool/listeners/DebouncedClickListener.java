/*
 * Passes a click on to onDebouncedClick only when at least 1000 ms of uptime have passed since the
 * last accepted click.
 */
package com.lorsator.installertool.listeners;

import android.os.SystemClock;
import android.view.View;

/**
 * 点击监听（防抖动）
 *
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    // 使用SystemClock.uptimeMillis()
    private long lastClickTime = 0L;

    /**
     * 防抖动点击
     *
     * @param v the clicked view
     */
    protected abstract void onDebouncedClick(View v);

    @Override
    public void onClick(View v) {
        // Example: a click accepted at 5000 ms means a click at 5600 is dropped and one at 6000
        // passes. Dropped clicks do not move the timer.
        if (SystemClock.uptimeMillis() - lastClickTime > 0L && SystemClock.uptimeMillis() - lastClickTime < 1000L) {
            return;
        }
        lastClickTime = SystemClock.uptimeMillis();
        onDebouncedClick(v);
    }
}
