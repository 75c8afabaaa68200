/*
 * Robolectric tests for two device settings screens reached from the ECU shell's settings grid.
 * The hotspot screen is driven through its three fields, and its toasts are checked for the
 * password rules, the ECU's refusal and a closed connection. The time screen is checked for
 * reading the date and zone, and for syncing the clock so the ECU's clock offset ends near zero.
 * `ecu.close()` stands for an ECU that no longer answers, and is called only after the screen has
 * been opened.
 */
package com.lorsator.installertool.ecu.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.setting.ApSettingActivityByEcu;
import com.lorsator.installertool.ecuModel.setting.TimeSettingActivityByEcu;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Hotspot password and ECU date, time and zone. */
public class DeviceSettingsTest extends EcuShellTestBase {

    /**
     * Each call overwrites all three fields and submits at once, so consecutive calls do not carry
     * text over.
     */
    private static void type(ApSettingActivityByEcu ap, String user, String pw, String confirm) {
        ((EditText) ap.findViewById(R.id.user_id)).setText(user);
        ((EditText) ap.findViewById(R.id.new_password)).setText(pw);
        ((EditText) ap.findViewById(R.id.confirm_password)).setText(confirm);
        ap.findViewById(R.id.submit_btn).performClick();
    }

    @Test
    public void theHotspotPasswordIsChangedOnTheEcu() throws Exception {
        ApSettingActivityByEcu ap = openFromSettings(R.string.behavior_aphome, ApSettingActivityByEcu.class).get();
        type(ap, ecu.ecuId, "newpass99", "newpass99");
        waitFor(() -> ap.getString(R.string.successed_with_change_pwd).equals(toast()));
        assertEquals("newpass99", ecu.apPassword);
    }

    @Test
    public void hotspotPasswordRefusalsShowTheirMessages() throws Exception {
        ApSettingActivityByEcu ap = openFromSettings(R.string.behavior_aphome, ApSettingActivityByEcu.class).get();
        // A five-character password is refused locally: the toast is checked without waiting, so
        // it appears before any request is sent.
        type(ap, ecu.ecuId, "short", "short");
        assertEquals(ap.getString(R.string.password_format_error), toast());
        type(ap, ecu.ecuId, "newpass99", "newpass98");
        assertEquals(ap.getString(R.string.pwd_not_match), toast());
        // the ECU refuses another user id ("01")
        type(ap, "000000000000", "newpass99", "newpass99");
        waitFor(() -> ap.getString(R.string.pwd_to_scan_qr_code).equals(toast()));
        // no answer from the ECU
        ecu.close();
        type(ap, ecu.ecuId, "newpass99", "newpass99");
        waitFor(() -> ap.getString(R.string.txt_serve_exception).equals(toast()));
        // The password keeps its starting value, so none of the refused or failed attempts changed
        // it on the ECU.
        assertEquals("88888888", ecu.apPassword);
    }

    private static String value(TimeSettingActivityByEcu screen, int id) {
        // The id names a whole settings row; its setting_value child holds the displayed value.
        return ((TextView) screen.findViewById(id).findViewById(R.id.setting_value)).getText().toString();
    }

    @Test
    public void theEcuTimeIsReadAndSyncedToThePhone() throws Exception {
        // The ECU zone is set to the device default, so the date the screen shows can be compared
        // with today's date formatted in the same zone.
        ecu.timezone = TimeZone.getDefault().getID();
        TimeSettingActivityByEcu time = openFromSettings(R.string.behavior_time_setting, TimeSettingActivityByEcu.class).get();
        // The timezone value appears only once the read has finished, so the date is checked after
        // this wait.
        waitFor(() -> ecu.timezone.equals(value(time, R.id.timezone_view)));
        String today = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
        assertEquals(today, value(time, R.id.date_view));
        // The ECU clock is set three days behind; after the sync its offset must be within one
        // minute of the phone's clock.
        ecu.clockOffsetMillis = -3L * 24 * 3600 * 1000;
        time.findViewById(R.id.sync_view).performClick();
        clickDialogButton(org.robolectric.shadows.ShadowDialog.getLatestDialog(), time.getString(R.string.app_action_confirm));
        waitFor(() -> time.getString(R.string.app_successfully_set).equals(toast()));
        assertTrue(Math.abs(ecu.clockOffsetMillis) < 60000);
    }

    @Test
    public void anUnreachableEcuShowsTheReadError() throws Exception {
        TimeSettingActivityByEcu time = openFromSettings(R.string.behavior_time_setting, TimeSettingActivityByEcu.class).get();
        // Waiting for the timezone request means the first read has completed before the
        // connection is closed; only the sync then fails.
        waitFor(() -> ecu.requests.contains("timezone"));
        ecu.close();
        time.findViewById(R.id.sync_view).performClick();
        clickDialogButton(org.robolectric.shadows.ShadowDialog.getLatestDialog(), time.getString(R.string.app_action_confirm));
        waitFor(() -> time.getString(R.string.app_ecu_fail_reading_data).equals(toast()));
    }
}
