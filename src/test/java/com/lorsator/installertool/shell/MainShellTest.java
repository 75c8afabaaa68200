/*
 * Robolectric tests of the installer's main shell after login. They cover the bottom tabs and the
 * action bar title, the workbench web view's address and JavaScript bridge, and the right action
 * bar button that starts the ECU connection screen. They also cover drilling from the
 * Installations list into a sub-installer and back. Each test logs in through the ShellTestBase
 * helpers, switches tabs with tab(), which idles the main looper, and then reads views of the
 * shared MainActivity field main. row() lays out the RecyclerView itself so its bound children can
 * be inspected.
 */
package com.lorsator.installertool.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.LocalConnectionActivityByEcu;
import com.lorsator.installertool.net.HostSetting;
import com.lorsator.installertool.stub.CloudStub;
import com.lorsator.installertool.view.ActionBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class MainShellTest extends ShellTestBase {

    @Test
    public void theInstallerTabsSwitchWithTheirTitlesAndTheWorkTabOpensTheEcuApp() {
        loginIvy();
        assertEquals("Home", title(main));
        tab(main, R.id.item_tab_apply);
        assertEquals("Installations", title(main));
        tab(main, R.id.item_tab_my);
        assertEquals("Me", title(main));
        tab(main, R.id.item_tab_data);
        assertEquals("Workbench", title(main));
        // The WebView shadow records the last URL handed to the view; without tapHiddenLogo set,
        // the page is expected from the bundled android_asset folder.
        ShadowWebView web = shadowOf((android.webkit.WebView) main.findViewById(R.id.work_wv));
        assertEquals("file:///android_asset/dist/phone.html#/workbench", web.getLastLoadedUrl());
        // The page reaches app code only through a JavaScript interface registered under the name
        // installertool, so a null here means the bridge was never added.
        assertNotNull(web.getJavascriptInterface("installertool"));
        ActionBar bar = main.findViewById(R.id.main_action_bar);
        // ActionBar children are read by index: 0 is the back arrow, 1 the title read by title(),
        // 2 the right text and 3 the right button.
        View right = bar.getChildAt(3);
        assertEquals(View.VISIBLE, right.getVisibility());
        right.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LocalConnectionActivityByEcu.class.getName(), next.getComponent().getClassName());
        // The extra is a String "1", not an int, so getStringExtra must return it.
        assertEquals("1", next.getStringExtra("toActivity"));
    }

    @Test
    public void afterTheHiddenLogoTapTheWorkbenchPageComesThroughTheHostSetting() {
        tapHiddenLogo = true;
        loginIvy();
        String page = System.getProperty(HostSetting.PROPERTY) + "/dist/phone.html#/workbench";
        tab(main, R.id.item_tab_data);
        ShadowWebView web = shadowOf((android.webkit.WebView) main.findViewById(R.id.work_wv));
        assertEquals(page, web.getLastLoadedUrl());
        // Leaving the tab and coming back must load the same host-based address again, not fall
        // back to the asset URL.
        tab(main, R.id.item_tab_home);
        tab(main, R.id.item_tab_data);
        assertEquals(page, web.getLastLoadedUrl());
    }

    @Test
    public void drillingIntoAnInstallerShowsTheBackArrowAndItsNameUntilBack() {
        // The distributor account gets a company record, and a second installer is added with its
        // id as the third argument, which puts that installer in the distributor's list.
        CloudStub.Account dan = cloud.addInstaller("dan", PASSWORD, null);
        dan.role.add(CloudStub.ROLE_DISTRIBUTOR);
        dan.company.putAll(CloudStub.map("country", "2", "state_code", "CA"));
        cloud.addInstaller("ivy", PASSWORD, dan.id);
        main = loginAs("dan", PASSWORD);
        tab(main, R.id.item_tab_apply);
        ActionBar bar = main.findViewById(R.id.main_action_bar);
        View back = bar.getChildAt(0);
        TextView rightText = (TextView) bar.getChildAt(2);
        // Before any drill-down the back arrow is INVISIBLE, keeping its space, not GONE.
        assertEquals(View.INVISIBLE, back.getVisibility());
        RecyclerView list = main.findViewById(R.id.recycleView_list);
        // Rows arrive asynchronously, so row() is polled until one with a non-empty installer id
        // is bound.
        waitFor(() -> row(list) != null);
        // 1100 ms of looper time pass before the tap, the same gap tapEntry leaves for debounced
        // clicks.
        idleFor(1100);
        row(list).performClick();
        waitFor(() -> back.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, rightText.getVisibility());
        assertTrue(rightText.getText().toString().contains("ivy"));

        back.performClick();
        waitFor(() -> back.getVisibility() == View.INVISIBLE);
        // Going back hides the right text as GONE while the arrow returns to INVISIBLE, and the
        // activity must stay open.
        assertEquals(View.GONE, rightText.getVisibility());
        assertFalse(main.isFinishing());
    }

    /** The first installer row the list shows, or null. */
    private static View row(RecyclerView list) {
        // Measuring and laying out at 1080x1920 makes the RecyclerView create and bind its child
        // rows, so getChildCount reflects the loaded data.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView id = list.getChildAt(i).findViewById(R.id.insaller_id);
            // A child counts only when its insaller_id text is filled, so empty or unbound rows
            // are skipped.
            if (id != null && id.getText().length() > 0) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
