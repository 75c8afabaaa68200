/*
 * Opens each settings screen of the storage shell from its grid button, drives its inputs, dialogs
 * and switches, and checks both the toasts shown and what the stub device recorded. openFromGrid
 * is the common entry: offline entry, the settings tab, a laid-out grid, and a click on the row
 * holding the named label, returning the activity that click starts. Screens that load from the
 * device are polled with waitFor and idleFor until a loaded state appears before the test acts on
 * them. Device fields such as mode, apSsid, clockSetTo or connectedSsid are then read to see what
 * was saved.
 */
package com.lorsator.installertool.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorsator.installertool.R;
import com.lorsator.installertool.apStorage.MainActivityByStorage;
import com.lorsator.installertool.apStorage.SettingFragment.DateTimeActivityByStorage;
import com.lorsator.installertool.apStorage.SettingFragment.NetworkTableActivityByStorage;
import com.lorsator.installertool.apStorage.SettingFragment.SystemCheckByStorageActivity;
import com.lorsator.installertool.apStorage.SettingFragment.SystemModeActivityByStorage;
import com.lorsator.installertool.apStorage.SettingFragment.WLANAPActivityByStorage;
import com.lorsator.installertool.apStorage.SettingFragment.WLANSTAActivityByStorage;

import org.junit.Test;

public class SettingsByStorageTest extends StorageTestBase {

    /** From the launcher into the storage shell, the settings tab, and the grid button with that name. */
    private <T extends Activity> T openFromGrid(int buttonName, Class<T> screen) {
        MainActivityByStorage main = enterOffline();
        main.findViewById(R.id.nav_setting).performClick();
        idleFor(100);
        RecyclerView grid = main.findViewById(R.id.rlv_recycler);
        // The grid gets an exact 1080 by 1920 size and a layout pass so the RecyclerView binds its
        // item views; without a layout it has no children to search.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        View label = find(grid, TextView.class, main.getString(buttonName));
        // Climbs from the label to the grid's direct child, the item view that takes the click;
        // the label must lie inside grid or the climb runs past it.
        while (label.getParent() != grid) {
            label = (View) label.getParent();
        }
        label.performClick();
        // Follows the intent the click started to the given screen class and returns that
        // activity.
        return follow(main, screen).get();
    }

    @Test
    public void theHotspotNameAndPasswordAreSetOnTheDevice() {
        WLANAPActivityByStorage ap = openFromGrid(R.string.btn_WLANAPset, WLANAPActivityByStorage.class);
        // The name stays filled in for all three submits below; only the passwords change.
        type(ap, R.id.ecu_wlan_ap_name_edit, "MyStorage01");
        // A too-short password is refused with toast_4 right after the click, without any wait.
        type(ap, R.id.ecu_wLan_ap_password_edit, "short");
        type(ap, R.id.ecu_wlan_ap_confirm_password_edit, "short");
        ap.findViewById(R.id.ecu_storage_wlan_ap_btn_submit).performClick();
        assertEquals(ap.getString(R.string.ecu_storage_wlan_ap_toast_4), latestToast());

        type(ap, R.id.ecu_wLan_ap_password_edit, "longpass1");
        // Mismatched entries are refused with toast_3, and the device keeps its earlier password,
        // 12345678.
        type(ap, R.id.ecu_wlan_ap_confirm_password_edit, "longpass2");
        ap.findViewById(R.id.ecu_storage_wlan_ap_btn_submit).performClick();
        assertEquals(ap.getString(R.string.area_security_wifi_toast_3), latestToast());
        assertEquals("12345678", device.apPassword);

        // Matching, longer passwords go to the device; the success toast comes later, so it is
        // polled.
        type(ap, R.id.ecu_wlan_ap_confirm_password_edit, "longpass1");
        ap.findViewById(R.id.ecu_storage_wlan_ap_btn_submit).performClick();
        waitFor(() -> ap.getString(R.string.ecu_storage_wlan_ap_toast_7).equals(latestToast()));
        assertEquals("MyStorage01", device.apSsid);
        assertEquals("longpass1", device.apPassword);
    }

    @Test
    public void syncingTheTimeSetsTheDeviceClock() {
        // Sets the stub clock to a fixed past moment and records when it was set, so a successful
        // sync shows as a jump to today.
        device.clockSetTo = java.time.LocalDateTime.of(2020, 1, 1, 0, 0);
        device.clockSetAt = System.currentTimeMillis();
        DateTimeActivityByStorage time = openFromGrid(R.string.btn_00base, DateTimeActivityByStorage.class);
        // Waits until the screen shows the stub's clock, so the read has finished before syncing.
        waitFor(() -> {
            idleFor(100);
            return ((TextView) time.findViewById(R.id.unit_dateTime).findViewById(R.id.setting_value)).getText().toString().startsWith("2020-01-01");
        });
        time.findViewById(R.id.unit_sync).performClick();
        // The sync asks for confirmation in a dialog with a confirm button.
        find(dialogRoot(), Button.class, time.getString(R.string.confirm)).performClick();
        waitFor(() -> time.getString(R.string.set_successfully).equals(latestToast()));
        // After the sync the stub's date is today's date, not the fixed value set above.
        assertEquals(java.time.LocalDate.now(), device.clockSetTo.toLocalDate());
        // findFirst().get() throws if no setTime request was logged, which fails the test.
        assertEquals("setTime", device.requests.stream().map(q -> q.getString("C")).filter("setTime"::equals).findFirst().get());
    }

    @Test
    public void theSelfCheckListsTheUnitsInAlarm() {
        SystemCheckByStorageActivity check = openFromGrid(R.string.btn_systemCheck, SystemCheckByStorageActivity.class);
        RecyclerView pcs = check.findViewById(R.id.rv_pcs_warning);
        // Polls with one-second idles until the PCS list has rows; exactly one row is then
        // required.
        waitFor(() -> {
            idleFor(1000);
            return pcs.getAdapter() != null && pcs.getAdapter().getItemCount() > 0;
        });
        assertEquals(1, pcs.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, check.findViewById(R.id.ll_check_result).getVisibility());
        assertTrue(device.requests.stream().anyMatch(q -> "selfCheck".equals(q.getString("C"))));
    }

    @Test
    public void aSwitchWithNoAlarmBitSetDoesNotStopTheSelfCheck() {
        // A switch entry whose alarm field has every bit clear.
        java.util.Map<String, Object> unit = new java.util.LinkedHashMap<>();
        unit.put("ID", "SW-01");
        unit.put("alarm", "0000");
        unit.put("time", "2024-05-01 10:25:00");
        device.switchAlarms.add(unit);
        SystemCheckByStorageActivity check = openFromGrid(R.string.btn_systemCheck, SystemCheckByStorageActivity.class);
        // The retry button turning enabled is taken as the check having finished despite the
        // all-zero switch entry.
        waitFor(() -> {
            idleFor(1000);
            return check.findViewById(R.id.btn_retry_detection).isEnabled();
        });
        assertEquals(1, ((RecyclerView) check.findViewById(R.id.rv_pcs_warning)).getAdapter().getItemCount());
        // The all-zero switch is still listed as a row, next to the one PCS row.
        assertEquals(1, ((RecyclerView) check.findViewById(R.id.rv_switch_warning)).getAdapter().getItemCount());
    }

    @Test
    public void theBackupSocIsPickedInTheSocDialogAndSaved() {
        SystemModeActivityByStorage mode = openFromGrid(R.string.btn_systemMode, SystemModeActivityByStorage.class);
        // The screen counts as loaded once mode 1's checkbox is ticked.
        waitFor(() -> {
            idleFor(100);
            return ((android.widget.CheckBox) mode.findViewById(R.id.cb_mode_1)).isChecked();
        });
        mode.findViewById(R.id.mode1_view).performClick();
        android.app.AlertDialog soc = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // Finds the dialog's NumberPicker, which opens on the stored backup SOC, 20.
        android.widget.NumberPicker picker = find(soc.getWindow().getDecorView(), android.widget.NumberPicker.class, null);
        assertEquals(20, picker.getValue());
        picker.setValue(35);
        // Confirming saves the picked value; the stub stores it as the string 35 and keeps mode 1.
        soc.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "35".equals(device.mode.get("backupSOC")));
        assertEquals("1", device.mode.get("mode"));
    }

    @Test
    public void thePeakTimeIsPickedInTheTimeRangeDialogAndSaved() {
        SystemModeActivityByStorage mode = openFromGrid(R.string.btn_systemMode, SystemModeActivityByStorage.class);
        java.util.List<android.widget.NumberPicker> pickers = new java.util.ArrayList<>();
        android.app.AlertDialog range = openPeakTimeRange(mode, pickers);
        // start hour, start minute, stop hour, stop minute, set from the stored 08:00-17:00
        assertEquals(8, pickers.get(0).getValue());
        assertEquals(17, pickers.get(2).getValue());
        // Sets 09:30 to 18:00; the stop minute stays 0.
        pickers.get(0).setValue(9);
        pickers.get(1).setValue(30);
        pickers.get(2).setValue(18);
        range.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> {
            idleFor(100);
            // Each range is an HHmmss start followed by an HHmmss stop, so 9, 30, 18 and 0 give
            // 093000 and 180000 in one 12-digit entry.
            return "[\"093000180000\"]".equals(device.mode.get("peakTime"))
                    && ((android.widget.CheckBox) mode.findViewById(R.id.cb_mode_3)).isChecked();
        });
        // The valley covers the rest of the day, split at midnight into an evening range from
        // 180003 to 235959 and a morning range up to 093000; saving a peak time switches the mode
        // to 3.
        assertEquals("[\"180003235959,000000093000\"]", device.mode.get("valleyTime"));
        assertEquals("3", device.mode.get("mode"));
    }

    @Test
    public void anEmptyPeakTimeOpensTheTimeRangeDialogOnTheWholeDay() {
        // An empty list means no peak range is stored.
        device.mode.put("peakTime", "[]");
        java.util.List<android.widget.NumberPicker> pickers = new java.util.ArrayList<>();
        openPeakTimeRange(openFromGrid(R.string.btn_systemMode, SystemModeActivityByStorage.class), pickers);
        // With nothing stored the start hour opens on 0 and the stop hour on 23, the whole day.
        assertEquals(0, pickers.get(0).getValue());
        assertEquals(23, pickers.get(2).getValue());
    }

    /** On the system mode screen once it has loaded, opens the peak time range dialog and collects its pickers. */
    private android.app.AlertDialog openPeakTimeRange(SystemModeActivityByStorage mode, java.util.List<android.widget.NumberPicker> pickers) {
        // Waits for mode 1 to show as stored, so this helper only works while the stub's mode is
        // 1.
        waitFor(() -> {
            idleFor(100);
            return ((android.widget.CheckBox) mode.findViewById(R.id.cb_mode_1)).isChecked();
        });
        mode.findViewById(R.id.mode3_peakTime).performClick();
        android.app.AlertDialog range = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // Pickers are collected depth-first, so their order follows the dialog layout.
        collectPickers(range.getWindow().getDecorView(), pickers);
        return range;
    }

    private static void collectPickers(View v, java.util.List<android.widget.NumberPicker> list) {
        // NumberPicker is itself a ViewGroup, so it is matched before the recursion to keep its
        // inner views out of the list.
        if (v instanceof android.widget.NumberPicker) {
            list.add((android.widget.NumberPicker) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectPickers(((ViewGroup) v).getChildAt(i), list);
            }
        }
    }

    @Test
    public void theDeviceJoinsAWifiNetworkFromTheNetworkTable() {
        NetworkTableActivityByStorage table = openFromGrid(R.string.btn_NETtableMode, NetworkTableActivityByStorage.class);
        // The WLAN row opens the station screen, which is followed like any started activity.
        table.findViewById(R.id.network_table_wlan).performClick();
        WLANSTAActivityByStorage sta = follow(table, WLANSTAActivityByStorage.class).get();
        Switch wifi = sta.findViewById(R.id.WIFI_STA_Switch);
        // Marked pressed before being checked, as a touch would leave it.
        wifi.setPressed(true);
        wifi.setChecked(true);
        RecyclerView list = sta.findViewById(R.id.ssid_item_recycler_view);
        // Waits until the scanned list holds three networks.
        waitFor(() -> {
            idleFor(100);
            return list.getAdapter() != null && list.getAdapter().getItemCount() == 3;
        });
        // Laid out at a fixed size so the list binds its rows before they are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View home = find(list, TextView.class, "HomeNet");
        // Climbs to the row view that takes the click.
        while (home.getParent() != list) {
            home = (View) home.getParent();
        }
        home.performClick();
        // The password dialog's ok button submits the text typed into its edit_text.
        View dialog = dialogRoot();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("homepass1");
        dialog.findViewById(R.id.btn_ok).performClick();
        // The join is confirmed by the RVOne toast, after which the stub holds HomeNet as
        // connected.
        waitFor(() -> sta.getString(R.string.RVOne).equals(latestToast()));
        assertEquals("HomeNet", device.connectedSsid);
    }

    @Test
    public void turningTheWifiOffLeavesANetworkListedWithoutAnIfkey() {
        // The first listed network loses its ifkey field, the case this test covers.
        device.networks.get(0).remove("ifkey");
        device.connectedSsid = "HomeNet";
        NetworkTableActivityByStorage table = openFromGrid(R.string.btn_NETtableMode, NetworkTableActivityByStorage.class);
        table.findViewById(R.id.network_table_wlan).performClick();
        WLANSTAActivityByStorage sta = follow(table, WLANSTAActivityByStorage.class).get();
        Switch wifi = sta.findViewById(R.id.WIFI_STA_Switch);
        // The switch starts checked because the stub has HomeNet connected; it is only turned off
        // once that state has loaded.
        waitFor(() -> {
            idleFor(100);
            return wifi.isChecked();
        });
        wifi.setPressed(true);
        wifi.setChecked(false);
        waitFor(() -> sta.getString(R.string.RVTwo).equals(latestToast()));
        // Turning Wi-Fi off clears the stub's connected network.
        assertEquals(null, device.connectedSsid);
    }
}
