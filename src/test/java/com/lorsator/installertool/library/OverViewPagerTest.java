package com.lorsator.installertool.library;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.lorsator.installertool.view.OverViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** view/OverViewPager.setSlide: the chart pager never calls it, so swiping stays off there. */
@RunWith(RobolectricTestRunner.class)
public class OverViewPagerTest {

    @Test
    public void pagerTakesTouchesOnlyOnceSlidingIsOn() {
        OverViewPager pager = new OverViewPager(RuntimeEnvironment.getApplication(), null);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertFalse(pager.onInterceptTouchEvent(down));
        pager.setSlide(true);
        assertTrue(pager.onInterceptTouchEvent(down));
    }
}
