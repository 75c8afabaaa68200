/*
 * Checks the ECU settings tab in the main shell: its header values, the screen each button starts,
 * and the scan ID button with and without inverters. openShell starts MainActivityByEcu, and tab
 * switches to the settings fragment at position 3. clickSettingButton presses a button by its text
 * resource, and next reads the Intent that the shell started. The scan ID tests read back what
 * InfoDao stored for the ecu under "display".
 */
package com.lorsator.installertool.ecu.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.MainActivityByEcu;
import com.lorsator.installertool.ecuModel.setting.ApSettingActivityByEcu;
import com.lorsator.installertool.ecuModel.setting.DIY.DiyUserSubmitActivityByEcu;
import com.lorsator.installertool.ecuModel.setting.InverterProgress.InverterProgressActivityByEcu;
import com.lorsator.installertool.ecuModel.setting.Meter.MeterActivityByEcu;
import com.lorsator.installertool.ecuModel.setting.SystemCheck.SystemCheckActivityByEcu;
import com.lorsator.installertool.ecuModel.setting.TimeSettingActivityByEcu;
import com.lorsator.installertool.ecuModel.setting.gridProfile.GridProfileActivityByEcu;
import com.lorsator.installertool.ecuModel.setting.idManagement.IdManagementActivityByEcu;
import com.lorsator.installertool.ecuModel.setting.network.NetworkActivityByEcu;
import com.lorsator.installertool.ecuModel.storage.InfoDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SettingTabTest extends EcuShellTestBase {

    @Test
    public void theSettingsTabShowsTheEcuAndEachButtonOpensItsScreen() throws Exception {
        MainActivityByEcu shell = openShell();
        waitFor(() -> !String.valueOf(BaseApplication.getExtras().get("time")).isEmpty()); // the home tab's clock read
        Fragment settings = tab(shell, R.id.bottombar_setting, 3);
        assertEquals(ecu.ecuId, ((TextView) settings.getView().findViewById(R.id.ecuIdText)).getText().toString());
        // The header shows the ECU's version after a "Version: " prefix.
        assertEquals("Version: C1.2.3", ((TextView) settings.getView().findViewById(R.id.infoText)).getText().toString());
        // the ECU's clock as it answered, and the flag of its type answer "1"
        String time = ((TextView) settings.getView().findViewById(R.id.timeText)).getText().toString();
        // The pattern quotes the "ECU time: " prefix, so only the 14-digit yyyyMMddHHmmss part is
        // parsed.
        long clock = new SimpleDateFormat("'ECU time: 'yyyyMMddHHmmss", Locale.US).parse(time).getTime();
        // The ecu's clock tracks the test machine's, so a gap under 60 000 ms, one minute, covers
        // the time the test itself takes; the shown text serves as the failure message.
        assertTrue(time, Math.abs(clock - System.currentTimeMillis()) < 60_000);
        ImageView flag = settings.getView().findViewById(R.id.flagImage);
        // getCreatedFromResId shows which mipmap the flag drawable was built from.
        assertEquals(R.mipmap.flag_on, shadowOf(flag.getDrawable()).getCreatedFromResId());
        // Each pair holds a button label and the activity that button must start, and the pairs
        // are checked in this order.
        Object[][] buttons = {
                {R.string.system_check, SystemCheckActivityByEcu.class},
                {R.string.inverter_id_management, IdManagementActivityByEcu.class},
                {R.string.inverter_grid_profile, GridProfileActivityByEcu.class},
                {R.string.inverter_firmware_upgrade, InverterProgressActivityByEcu.class},
                {R.string.behavior_network_setting, NetworkActivityByEcu.class},
                {R.string.behavior_aphome, ApSettingActivityByEcu.class},
                {R.string.behavior_time_setting, TimeSettingActivityByEcu.class},
                {R.string.meter_ctTest, MeterActivityByEcu.class}};
        for (Object[] b : buttons) {
            clickSettingButton(settings, (Integer) b[0]);
            // Each turn reads the Intent started by its own click and compares its class name.
            Intent started = next(shell);
            assertEquals(((Class<?>) b[1]).getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void scanIdStoresTheEcusUidsAndGoesOnToTheUserSubmit() throws Exception {
        MainActivityByEcu shell = openShell();
        Fragment settings = tab(shell, R.id.bottombar_setting, 3);
        clickSettingButton(settings, R.string.setting_scan_id);
        // Scan ID starts the next screen only after its work is done, so the test waits until a
        // start is queued; peek leaves that start in place for next to read.
        waitFor(() -> shadowOf(shell).peekNextStartedActivity() != null);
        Intent submit = next(shell);
        assertEquals(DiyUserSubmitActivityByEcu.class.getName(), submit.getComponent().getClassName());
        assertEquals(ecu.ecuId, submit.getStringExtra("ecuId"));
        // The two UIDs the ecu holds are stored under "display", with 704000012345 first.
        List<Map<String, Object>> stored = new InfoDao(shell).queryRecords(ecu.ecuId, "display");
        assertEquals(2, stored.size());
        assertEquals("704000012345", stored.get(0).get("uid"));
    }

    @Test
    public void scanIdWithoutInvertersShowsTheResetWifiDialog() throws Exception {
        MainActivityByEcu shell = openShell();
        // The inverters are cleared after the shell is open but before the button is clicked, so
        // the scan finds none.
        ecu.inverters.clear();
        Fragment settings = tab(shell, R.id.bottombar_setting, 3);
        clickSettingButton(settings, R.string.setting_scan_id);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText(ShadowDialog.getLatestDialog())
                .contains(shell.getString(R.string.failure_please_reset_wifi)));
        // When the ecu has no inverters, nothing is stored.
        assertTrue(new InfoDao(shell).queryRecords(ecu.ecuId, "display").isEmpty());
    }
}
