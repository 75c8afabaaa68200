package com.lorsator.installertool.library;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lorsator.installertool.manager.OverRecycleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** manager/OverRecycleManager: used by no list; vertical scrolling follows the orientation. */
@RunWith(RobolectricTestRunner.class)
public class OverRecycleManagerTest {

    @Test
    public void scrollsVerticallyOnlyInVerticalOrientation() {
        OverRecycleManager manager = new OverRecycleManager(RuntimeEnvironment.getApplication(), null, 0, 0);
        assertTrue(manager.canScrollVertically());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        assertFalse(manager.canScrollVertically());
    }
}
