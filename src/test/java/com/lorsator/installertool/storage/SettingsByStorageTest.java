package com.lorsator.installertool.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        View label = find(grid, TextView.class, main.getString(buttonName));
        while (label.getParent() != grid) {
            label = (View) label.getParent();
        }
        label.performClick();
        return follow(main, screen).get();
    }

    @Test
    public void theHotspotNameAndPasswordAreSetOnTheDevice() {
        WLANAPActivityByStorage ap = openFromGrid(R.string.btn_WLANAPset, WLANAPActivityByStorage.class);
        type(ap, R.id.ecu_wlan_ap_name_edit, "MyStorage01");
        type(ap, R.id.ecu_wLan_ap_password_edit, "short");
        type(ap, R.id.ecu_wlan_ap_confirm_password_edit, "short");
        ap.findViewById(R.id.ecu_storage_wlan_ap_btn_submit).performClick();
        assertEquals(ap.getString(R.string.ecu_storage_wlan_ap_toast_4), latestToast());

        type(ap, R.id.ecu_wLan_ap_password_edit, "longpass1");
        type(ap, R.id.ecu_wlan_ap_confirm_password_edit, "longpass2");
        ap.findViewById(R.id.ecu_storage_wlan_ap_btn_submit).performClick();
        assertEquals(ap.getString(R.string.area_security_wifi_toast_3), latestToast());
        assertEquals("12345678", device.apPassword);

        type(ap, R.id.ecu_wlan_ap_confirm_password_edit, "longpass1");
        ap.findViewById(R.id.ecu_storage_wlan_ap_btn_submit).performClick();
        waitFor(() -> ap.getString(R.string.ecu_storage_wlan_ap_toast_7).equals(latestToast()));
        assertEquals("MyStorage01", device.apSsid);
        assertEquals("longpass1", device.apPassword);
    }

    @Test
    public void syncingTheTimeSetsTheDeviceClock() {
        device.clockSetTo = java.time.LocalDateTime.of(2020, 1, 1, 0, 0);
        device.clockSetAt = System.currentTimeMillis();
        DateTimeActivityByStorage time = openFromGrid(R.string.btn_00base, DateTimeActivityByStorage.class);
        waitFor(() -> {
            idleFor(100);
            return ((TextView) time.findViewById(R.id.unit_dateTime).findViewById(R.id.setting_value)).getText().toString().startsWith("2020-01-01");
        });
        time.findViewById(R.id.unit_sync).performClick();
        find(dialogRoot(), Button.class, time.getString(R.string.confirm)).performClick();
        waitFor(() -> time.getString(R.string.set_successfully).equals(latestToast()));
        assertEquals(java.time.LocalDate.now(), device.clockSetTo.toLocalDate());
        assertEquals("setTime", device.requests.stream().map(q -> q.getString("C")).filter("setTime"::equals).findFirst().get());
    }

    @Test
    public void theSelfCheckListsTheUnitsInAlarm() {
        SystemCheckByStorageActivity check = openFromGrid(R.string.btn_systemCheck, SystemCheckByStorageActivity.class);
        RecyclerView pcs = check.findViewById(R.id.rv_pcs_warning);
        waitFor(() -> {
            idleFor(1000);
            return pcs.getAdapter() != null && pcs.getAdapter().getItemCount() > 0;
        });
        assertEquals(1, pcs.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, check.findViewById(R.id.ll_check_result).getVisibility());
        assertTrue(device.requests.stream().anyMatch(q -> "selfCheck".equals(q.getString("C"))));
    }

    @Test
    public void theBackupSocIsPickedInTheSocDialogAndSaved() {
        SystemModeActivityByStorage mode = openFromGrid(R.string.btn_systemMode, SystemModeActivityByStorage.class);
        waitFor(() -> {
            idleFor(100);
            return ((android.widget.CheckBox) mode.findViewById(R.id.cb_mode_1)).isChecked();
        });
        mode.findViewById(R.id.mode1_view).performClick();
        android.app.AlertDialog soc = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        android.widget.NumberPicker picker = find(soc.getWindow().getDecorView(), android.widget.NumberPicker.class, null);
        assertEquals(20, picker.getValue());
        picker.setValue(35);
        soc.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "35".equals(device.mode.get("backupSOC")));
        assertEquals("1", device.mode.get("mode"));
    }

    @Test
    public void theNetworkTableLeadsToTheWifiClientScreen() {
        NetworkTableActivityByStorage table = openFromGrid(R.string.btn_NETtableMode, NetworkTableActivityByStorage.class);
        table.findViewById(R.id.network_table_wlan).performClick();
        follow(table, WLANSTAActivityByStorage.class);
    }
}
