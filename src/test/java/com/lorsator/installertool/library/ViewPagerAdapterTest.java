/*
 * Checks ViewPagerAdapter against a plain FrameLayout: instantiateItem adds the given view at the
 * position and returns that view as the key, and destroyItem takes it out again.
 */
package com.lorsator.installertool.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.lorsator.installertool.activity.ViewPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** activity/ViewPagerAdapter: used by no screen; pages are the views it was given. */
@RunWith(RobolectricTestRunner.class)
public class ViewPagerAdapterTest {

    @Test
    public void pagesAreAddedAndRemovedAsTheGivenViews() {
        Context context = RuntimeEnvironment.getApplication();
        View first = new View(context);
        View second = new View(context);
        ViewPagerAdapter adapter = new ViewPagerAdapter(List.of(first, second));
        FrameLayout container = new FrameLayout(context);

        // Position 1 gives the second view, which is both the returned key and the container's
        // only child.
        Object key = adapter.instantiateItem(container, 1);
        assertSame(second, key);
        assertSame(second, container.getChildAt(0));

        // Destroying with that key leaves the container empty.
        adapter.destroyItem(container, 1, key);
        assertEquals(0, container.getChildCount());
    }
}
