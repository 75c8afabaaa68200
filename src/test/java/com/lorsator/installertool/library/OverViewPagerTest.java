/*
 * Puts an OverViewPager with two plain pages on an activity and calls onInterceptTouchEvent
 * directly. This shows whether the pager takes a touch from its pages before and after
 * setSlide(true).
 */
package com.lorsator.installertool.library;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.lorsator.installertool.activity.ViewPagerAdapter;
import com.lorsator.installertool.view.OverViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** view/OverViewPager.setSlide: the chart pager never calls it, so swiping stays off there. */
@RunWith(RobolectricTestRunner.class)
public class OverViewPagerTest {

    @Test
    public void pagerTakesTouchesOnlyOnceSlidingIsOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OverViewPager pager = new OverViewPager(activity, null);
        pager.setAdapter(new ViewPagerAdapter(List.of(new View(activity), new View(activity))));
        activity.setContentView(pager);
        // Runs the main looper so the pager is laid out before touches are tested.
        shadowOf(Looper.getMainLooper()).idle();
        // A touch-down at x 250, then a move 10 ms later to x 50: a 200-pixel horizontal drag.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 250, 10, 0);
        MotionEvent swipe = MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 10, 0);
        // With sliding off, the pager does not take even the touch-down.
        assertFalse(pager.onInterceptTouchEvent(down));
        pager.setSlide(true);
        // the touch-down stays with the page, so its buttons get their clicks; a swipe is taken
        assertFalse(pager.onInterceptTouchEvent(down));
        // Once sliding is on, the move that follows the down is taken as a swipe.
        assertTrue(pager.onInterceptTouchEvent(swipe));
    }
}
