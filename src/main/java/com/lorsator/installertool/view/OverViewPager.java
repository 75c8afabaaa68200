/*
 * ViewPager whose swipe paging is off until setSlide(true); until then onInterceptTouchEvent
 * returns false, so the pager never takes a drag away from its child pages.
 */
package com.lorsator.installertool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class OverViewPager extends ViewPager {
    private boolean slideEnabled = false;

    public OverViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return this.slideEnabled && super.onInterceptTouchEvent(ev);
    }

    public void setSlide(boolean enabled) {
        this.slideEnabled = enabled;
    }
}
