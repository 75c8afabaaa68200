/*
 * Covers the storage shell itself: the home dashboard's readings taken from the stub's live data,
 * pull-to-refresh, the bottom tabs and their titles, the double back press that exits, a relaunch
 * after a language change, and the move to the local-connection screen when the device stops
 * answering. Each test enters through offline mode or builds MainActivityByStorage directly. It
 * then reads TextViews by id through three small helpers and checks the newest logged request
 * command.
 */
package com.lorsator.installertool.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsator.installertool.R;
import com.lorsator.installertool.apStorage.MainActivityByStorage;
import com.lorsator.installertool.ecuModel.LocalConnectionActivityByEcu;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ShellAndHomeByStorageTest extends StorageTestBase {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * A dashboard card's shown text is the value TextView inside the card with that id.
     */
    private static String card(MainActivityByStorage main, int cardId) {
        return text(main.findViewById(cardId), R.id.value);
    }

    /**
     * The page title is the title TextView inside the action bar.
     */
    private static String title(MainActivityByStorage main) {
        return text(main.findViewById(R.id.action_bar), R.id.title);
    }

    @Test
    public void theDashboardShowsTheDevicesLastData() {
        MainActivityByStorage main = enterOffline();
        // Card 2 follows SOC, as the refresh test shows by turning SOC 80 into 80%; once 56.4%
        // appears the live data has been drawn.
        waitFor(() -> card(main, R.id.ap_storage_diagram_card2).equals("56.4%"));
        assertEquals("2.5kW", text(main.getWindow().getDecorView(), R.id.ap_storage_diagram_public_icon_pv_diagram));
        assertEquals("0.9kW", text(main.getWindow().getDecorView(), R.id.ap_storage_diagram_public_icon_p_diagram));
        assertEquals("0.8kW", text(main.getWindow().getDecorView(), R.id.ap_storage_diagram_public_icon_em_diagram));
        assertEquals("0.8kW", text(main.getWindow().getDecorView(), R.id.ap_storage_diagram_public_icon_ap_diagram));
        // PV > 0, feeding the grid, charging, load > 0: flow lines are drawn
        assertTrue(((ViewGroup) main.findViewById(R.id.ap_storage_drawline)).getChildCount() > 0);
        // The dashboard title carries a colon and more text after the page name.
        assertTrue(title(main).startsWith(main.getString(R.string.page_dashboard_view) + ":"));
        assertEquals("lastData", device.requests.get(device.requests.size() - 1).getString("C"));
    }

    @Test
    public void aRowWithoutStateOrLifetimeTotalsStillShowsTheReadings() {
        // Live data without STA and with an SD row holding only FL and DE.
        device.live.remove("STA");
        device.live.put("SD", "[{\"FL\":\"1\",\"DE\":\"1.5\"}]");
        MainActivityByStorage main = enterOffline();
        waitFor(() -> card(main, R.id.ap_storage_diagram_card2).equals("56.4%"));
        // Card 3 shows the row's DE value unchanged and card 4 shows 0.
        assertEquals("1.5", card(main, R.id.ap_storage_diagram_card3));
        assertEquals("0", card(main, R.id.ap_storage_diagram_card4));
        assertEquals("2.5kW", text(main.getWindow().getDecorView(), R.id.ap_storage_diagram_public_icon_pv_diagram));
    }

    @Test
    public void pullToRefreshReadsTheDeviceAgain() {
        MainActivityByStorage main = enterOffline();
        waitFor(() -> card(main, R.id.ap_storage_diagram_card2).equals("56.4%"));
        // The changed stub values only reach the screen through the next refresh.
        device.live.put("SOC", "80");
        device.live.put("PVPower", "4000");
        ((RefreshLayout) main.findViewById(R.id.home_by_storage_refresh_layout)).autoRefresh();
        waitFor(() -> {
            idleFor(300);
            return card(main, R.id.ap_storage_diagram_card2).equals("80%");
        });
        // PVPower 4000 shows as 4kW, just as 2.5kW was shown before.
        assertEquals("4kW", text(main.getWindow().getDecorView(), R.id.ap_storage_diagram_public_icon_pv_diagram));
    }

    @Test
    public void tabsSwitchTitlesAndBackMustBePressedTwice() {
        MainActivityByStorage main = enterOffline();
        main.findViewById(R.id.nav_data).performClick();
        assertEquals(main.getString(R.string.main_act_titleBar_data), title(main));
        main.findViewById(R.id.nav_setting).performClick();
        assertEquals(main.getString(R.string.main_act_titleBar_project), title(main));
        main.findViewById(R.id.nav_suwww).performClick();
        assertEquals(main.getString(R.string.main_act_titleBar_about), title(main));
        idleFor(100);
        // The about fragment is tagged f3 and is visible once the switch has run.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("f3").isVisible());

        // The first back press only warns with a toast and leaves the shell open.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.warning_out), ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
        // A second press right after finishes the shell.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void aLanguageRelaunchOpensOnTheAboutTab() {
        // changeLanguage makes a fresh shell open on the about tab with its nav button selected.
        Intent relaunch = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivityByStorage.class)
                .putExtra("changeLanguage", true);
        MainActivityByStorage main = Robolectric.buildActivity(MainActivityByStorage.class, relaunch).setup().get();
        assertEquals(main.getString(R.string.main_act_titleBar_about), title(main));
        assertTrue(main.findViewById(R.id.nav_suwww).isSelected());
    }

    @Test
    public void anUnreachableDeviceLeadsToTheLocalConnectionAndBack() throws Exception {
        MainActivityByStorage main = enterOffline();
        waitFor(() -> card(main, R.id.ap_storage_diagram_card2).equals("56.4%"));
        // Keeps the port so a new stub can listen on the same one later.
        int port = device.tcpPort();
        // Closing the stub makes the refresh below fail to reach the device.
        device.close();
        ((RefreshLayout) main.findViewById(R.id.home_by_storage_refresh_layout)).autoRefresh();
        waitForStart(main);
        Intent next = shadowOf(main).peekNextStartedActivity();
        // The shell starts the local-connection screen with toActivity set to 2.
        assertEquals("2", next.getStringExtra("toActivity"));
        org.robolectric.android.controller.ActivityController<LocalConnectionActivityByEcu> controller =
                follow(main, LocalConnectionActivityByEcu.class);
        LocalConnectionActivityByEcu local = controller.get();

        // the user joins the device's hotspot in the Wi-Fi settings and comes back
        device = new com.lorsator.installertool.stub.StorageDeviceStub(port, 0).start().applySettings();
        local.findViewById(R.id.localcon_btn_wifi).performClick();
        // Consumes the intent started by the Wi-Fi button so the next follow finds the return to
        // the shell.
        shadowOf(local).getNextStartedActivity();
        // Pausing and resuming stands for coming back from the Wi-Fi settings, after which the
        // screen reconnects and starts the shell.
        controller.pause().resume();
        waitForStart(local);
        follow(local, MainActivityByStorage.class);
        // The first request the new stub receives is eid.
        assertEquals("eid", device.requests.get(0).getString("C"));
    }
}
