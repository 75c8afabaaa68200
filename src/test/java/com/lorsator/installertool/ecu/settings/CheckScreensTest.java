/*
 * Robolectric tests for three settings screens of the ECU shell, each run against the test ECU
 * held in `ecu`. Each test first seeds that ECU's state and opens the screen through the settings
 * grid with openFromSettings. It then waits for the screen's asynchronous read to finish before
 * checking what the views show. Two of the tests then clear the seeded state and repeat the read,
 * to check the empty or failing case.
 */
package com.lorsator.installertool.ecu.settings;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.setting.InverterProgress.InverterProgressActivityByEcu;
import com.lorsator.installertool.ecuModel.setting.Meter.MeterActivityByEcu;
import com.lorsator.installertool.ecuModel.setting.SystemCheck.SystemCheckActivityByEcu;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** System check (button 18), meter CT test (button 17) and inverter upgrade progress (button 13). */
public class CheckScreensTest extends EcuShellTestBase {

    /**
     * Casts the view to TextView, so an id that is missing or is not a TextView fails the test
     * with an exception.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theSystemCheckListsTheWarningsTheEcuReports() throws Exception {
        // One inverter reports a warning code, so the inverter list should get one row and the ECU
        // warning list none.
        ecu.inverterWarnings.put("704000012345", "010000000000");
        SystemCheckActivityByEcu check = openFromSettings(R.string.system_check, SystemCheckActivityByEcu.class).get();
        // The retry button is enabled again only after detection has finished, so waiting on it
        // keeps the asserts from running before the reply arrives.
        waitFor(() -> check.findViewById(R.id.btn_retry_detection).isEnabled());
        assertEquals(check.getString(R.string.system_check), text(check, R.id.tv_system_check_status));
        RecyclerView inverters = check.findViewById(R.id.rv_inverter_warning);
        assertEquals(1, inverters.getAdapter().getItemCount());
        assertEquals(0, ((RecyclerView) check.findViewById(R.id.recyclerView_ecu_warning)).getAdapter().getItemCount());
        // a clean ECU on the retry
        ecu.inverterWarnings.clear();
        check.findViewById(R.id.btn_retry_detection).performClick();
        // The same adapter instance is reused after the retry, so `inverters` can be checked again
        // without looking it up.
        waitFor(() -> check.getString(R.string.system_check_no_warning).equals(text(check, R.id.tv_system_check_status)));
        assertEquals(0, inverters.getAdapter().getItemCount());
    }

    @Test
    public void theMeterTestShowsTheLatestCtPowers() throws Exception {
        MeterActivityByEcu meter = openFromSettings(R.string.meter_ctTest, MeterActivityByEcu.class).get();
        waitFor(() -> meter.findViewById(R.id.btn_meter_ct_test).isEnabled());
        // the ECU's clock at noon of the day asked for, which held 10 kWh on CT 1 and 5 kWh on CT 2
        Calendar noon = Calendar.getInstance();
        // The day key is formatted before the hour is changed, which keeps it on today's date,
        // because only the hour and minute are moved.
        ecu.meterEnergyByDay.put(new SimpleDateFormat("yyyyMMdd", Locale.US).format(noon.getTime()), new double[]{10, 5});
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        // The offset makes the ECU clock read noon today; it is negative when the test runs after
        // noon.
        ecu.clockOffsetMillis = noon.getTimeInMillis() - System.currentTimeMillis();
        meter.findViewById(R.id.btn_meter_ct_test).performClick();
        waitFor(() -> meter.findViewById(R.id.btn_meter_ct_test).isEnabled());
        assertEquals("12:00", text(meter, R.id.tv_meter_ct_time));
        // Each PV2 figure is about half its PV1 figure, matching the 5 kWh on CT 2 against 10 kWh
        // on CT 1.
        assertEquals("PV1 A: 436.3 W\nPV1 B: 392.7 W\nPV1 C: 349.1 W\nPV2 A: 218.2 W\nPV2 B: 196.3 W\nPV2 C: 174.5 W",
                text(meter, R.id.tv_meter_ct_result));
        // With no entry for the day, the read fails and the result view shows the read-failure
        // string instead of powers.
        ecu.meterEnergyByDay.clear();
        meter.findViewById(R.id.btn_meter_ct_test).performClick();
        waitFor(() -> meter.getString(R.string.app_ecu_fail_reading_data).equals(text(meter, R.id.tv_meter_ct_result)));
    }

    @Test
    public void theUpgradeProgressListsEachInverter() throws Exception {
        ecu.upgradeProgress.put("704000012345", 40);
        InverterProgressActivityByEcu progress =
                openFromSettings(R.string.inverter_firmware_upgrade, InverterProgressActivityByEcu.class).get();
        ListView list = progress.findViewById(R.id.list_inverter_progress);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Passing a null convertView makes the adapter inflate a fresh row, so no layout pass is
        // needed to read it.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("40%", ((TextView) row.findViewById(R.id.textView_progress)).getText().toString());
        assertEquals(View.GONE, progress.findViewById(R.id.tv_inverter_progress_empty).getVisibility());
    }
}
