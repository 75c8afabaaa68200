/*
 * Shows a MenuDialog on a bare Robolectric activity and clicks its rows. Option rows report their
 * view id to the listener and leave the dialog open. The continue button reports and closes, and
 * the root background closes without reporting.
 */
package com.lorsator.installertool.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lorsator.installertool.R;
import com.lorsator.installertool.view.MenuDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** view/MenuDialog: no screen opens it; driven through its clicks. */
@RunWith(RobolectricTestRunner.class)
public class MenuDialogTest {
    private MenuDialog dialog;
    /**
     * Collects the view ids the listener receives, in click order.
     */
    private final List<Integer> clicked = new ArrayList<>();

    @Before
    public void show() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new MenuDialog(activity, 0);
        // The listener is set before show, so every click in the tests reaches clicked.
        dialog.setOnOptionClickListener(clicked::add);
        dialog.show();
    }

    @Test
    public void optionRowsReportTheirIdAndKeepTheDialogOpen() {
        dialog.findViewById(R.id.ll_item1).performClick();
        dialog.findViewById(R.id.ll_item3).performClick();
        assertEquals(List.of(R.id.ll_item1, R.id.ll_item3), clicked);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void continueClosesAndReportsWhileTheBackgroundOnlyCloses() {
        dialog.findViewById(R.id.dialog_btn_continue).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of(R.id.dialog_btn_continue), clicked);

        // The same dialog is shown again so the background click can be tried on its own.
        dialog.show();
        dialog.findViewById(R.id.rl_root).performClick();
        assertFalse(dialog.isShowing());
        // The count is still 1 from continue, so the background click reported nothing.
        assertEquals(1, clicked.size());
    }
}
