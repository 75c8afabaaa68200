/*
 * Layout manager for vertical lists that reports vertical scrolling as possible only while its
 * scrollEnabled flag is true and the base LinearLayoutManager also allows it.
 */
package com.lorsator.installertool.manager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class OverRecycleManager extends LinearLayoutManager {
    private boolean scrollEnabled = true;

    public OverRecycleManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
