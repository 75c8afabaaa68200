/*
 * Walks MainActivityByEcu's bottom bar and its exit. Each of the bar's five children switches the
 * title and shows fragment "f" + i while the one before it is hidden. The first back press only
 * shows the text_toast message; a second press 500 ms of fake time later finishes the shell.
 */
package com.lorsator.installertool.ecu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.MainActivityByEcu;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EcuShellTest extends EcuTestBase {

    @Test
    public void fiveTabsSwitchWithTheirTitlesAndTwoBacksLeave() throws Exception {
        MainActivityByEcu shell = openEcuShell();
        ViewGroup bar = shell.findViewById(R.id.main_bottom_bar);
        TextView title = shell.findViewById(R.id.main_action_bar).findViewById(R.id.title);
        // The titles are listed in bar order, so index i matches fragment tag "f" + i.
        int[] titles = {R.string.bottombar_home, R.string.bottombar_component, R.string.bottombar_data,
                R.string.bottombar_setting, R.string.bottombar_about_us};
        assertEquals(5, bar.getChildCount());
        assertEquals(shell.getString(titles[0]), title.getText().toString());
        for (int i = 1; i < 5; i++) {
            bar.getChildAt(i).performClick();
            // Gives the main looper 100 ms so that the fragment switch and the title update run
            // before the checks.
            idleFor(100);
            assertEquals(shell.getString(titles[i]), title.getText().toString());
            assertTrue(shell.getSupportFragmentManager().findFragmentByTag("f" + i).isVisible());
            assertTrue(shell.getSupportFragmentManager().findFragmentByTag("f" + (i - 1)).isHidden());
        }

        // One ACTION_DOWN event is reused for both back presses.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        shell.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(shell.getString(R.string.text_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(shell.isFinishing());
        idleFor(500);
        shell.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(shell.isFinishing());
    }
}
