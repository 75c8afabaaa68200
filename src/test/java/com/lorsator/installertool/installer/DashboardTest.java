/*
 * Tests the dashboard tab that an installer or distributor lands on after login: totals with
 * yesterday's additions, the device-type list, the three WebView charts and the report links. Each
 * test seeds accounts, ECUs, DCs and readings in cloud, logs in, and polls the text views until
 * values appear. The charts receive data only after their page reports it has finished loading, so
 * chartPagesLoaded must run before lastJs is checked. Time-dependent data is placed relative to
 * the current clock, in DAY steps or on fixed days of this UTC year.
 */
package com.lorsator.installertool.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorsator.installertool.AppTestBase;
import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.MainActivity;
import com.lorsator.installertool.activity.WebActivity;
import com.lorsator.installertool.stub.CloudStub;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneOffset;

/** The installer's dashboard (activity/HomeFragment), tab 0 of the main shell after an installer logs in. */
public class DashboardTest extends AppTestBase {
    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86400000L;

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the script last evaluated in that chart's WebView, or null if none has been.
     */
    private static String lastJs(MainActivity main, int chart) {
        return shadowOf((WebView) main.findViewById(chart)).getLastEvaluatedJavascript();
    }

    /** The chart pages finish loading, as the WebView would report it; each then asks for its data. */
    private static void chartPagesLoaded(MainActivity main) {
        // For each chart, waits until the app has loaded its page and checks the asset URL.
        // Robolectric's WebView renders nothing, so onPageFinished is then called by hand with
        // that URL.
        for (int id : new int[]{R.id.installer_chart, R.id.end_user_chart, R.id.energy_chart}) {
            WebView chart = main.findViewById(id);
            waitFor(() -> shadowOf(chart).getLastLoadedUrl() != null);
            assertEquals("file:///android_asset/chart/chart2.html", shadowOf(chart).getLastLoadedUrl());
            shadowOf(chart).getWebViewClient().onPageFinished(chart, shadowOf(chart).getLastLoadedUrl());
        }
    }

    /** A finger pulls the page down from its top and lets go. */
    private static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 1200; y += 100) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 100, 1200, 0));
    }

    /**
     * Returns midnight UTC on the 15th of the given month in the current UTC year, in
     * milliseconds: month 3 gives 15 March 00:00 UTC. Setting day 15 after withMonth undoes any
     * clamping withMonth does, such as 31 January to 28 February.
     */
    private static long startOfMonth(int month) {
        return LocalDate.now(ZoneOffset.UTC).withMonth(month).withDayOfMonth(15).atStartOfDay(ZoneOffset.UTC)
                .toInstant().toEpochMilli();
    }

    private CloudStub.Account distributor() {
        CloudStub.Account dist = cloud.addInstaller("dist", "pw", null);
        dist.role.add(CloudStub.ROLE_DISTRIBUTOR);
        return dist;
    }

    @Test
    public void aDistributorSeesTotalsDevicesChartsAndTheReportPages() {
        long now = System.currentTimeMillis();
        CloudStub.Account inst = cloud.addInstaller("inst", "pw", distributor().id);
        // Created a day ago, which gives the installer's +1 for yesterday.
        inst.createTime = now - DAY;
        // end users joined on 16 of the last 30 days: the daily chart has data
        for (int d = 1; d <= 16; d++) {
            // User d joined d days ago, so only user1 falls on yesterday (+1), and all 16 count
            // toward the total.
            cloud.addEndUser("user" + d, "pw", inst.id).createTime = now - d * DAY;
        }
        CloudStub.Account u1 = cloud.accounts.get("user1");
        cloud.addEcu("216000000001", u1.id);
        cloud.addDcType("1", "QS1", "g", "80", "1,2,3,4");
        cloud.addDcType("2", "DS3", "g", "70", "1,2");
        // Three DCs on the one ECU give the equipment total of 3; two of them show under QS1 as 2
        // of 3, and the third under DS3.
        cloud.addDc("801000000001", "1", "1", "216000000001");
        cloud.addDc("801000000002", "1", "1", "216000000001");
        cloud.addDc("703000000001", "1", "2", "216000000001");
        // Readings of 7.5 and 12.5 sum to the 20.0 kWh total; the one from a day ago is
        // yesterday's +12.5.
        cloud.addReading("216000000001", now - 2 * DAY, 400, 7.5);
        cloud.addReading("216000000001", now - DAY, 500, 12.5);

        MainActivity main = loginAs("dist", "pw");
        waitFor(() -> text(main.getWindow().getDecorView(), R.id.energy_total).length() > 0 && text(main.getWindow().getDecorView(), R.id.equipment_total).length() > 0
                && ((RecyclerView) main.findViewById(R.id.equipment_type_list)).getChildCount() == 2);
        assertEquals("1", text(main.getWindow().getDecorView(), R.id.installer_total));
        assertEquals("+1", text(main.getWindow().getDecorView(), R.id.installer_added_yesterday));
        assertEquals("16", text(main.getWindow().getDecorView(), R.id.end_user_total));
        assertEquals("+1", text(main.getWindow().getDecorView(), R.id.end_user_added_yesterday));
        assertEquals("3", text(main.getWindow().getDecorView(), R.id.equipment_total));
        // None of the DCs counts as added yesterday, so equipment shows +0.
        assertEquals("+0", text(main.getWindow().getDecorView(), R.id.equipment_added_yesterday));
        assertEquals("20.0", text(main.getWindow().getDecorView(), R.id.energy_total));
        assertEquals("kWh", text(main.getWindow().getDecorView(), R.id.energy_total_unit));
        assertEquals("+12.5", text(main.getWindow().getDecorView(), R.id.energy_added_yesterday));

        RecyclerView devices = main.findViewById(R.id.equipment_type_list);
        View first = devices.getChildAt(0);
        assertEquals("QS1", text(first, R.id.title));
        assertEquals("2", text(first, R.id.max));
        // The bar's maximum is all 3 devices and its progress is QS1's 2.
        assertEquals(3, ((ProgressBar) first.findViewById(R.id.progress)).getMax());
        assertEquals(2, ((ProgressBar) first.findViewById(R.id.progress)).getProgress());
        assertEquals("DS3", text(devices.getChildAt(1), R.id.title));

        chartPagesLoaded(main);
        waitFor(() -> lastJs(main, R.id.installer_chart) != null && lastJs(main, R.id.end_user_chart) != null
                && lastJs(main, R.id.energy_chart) != null);
        // one installer this year only: the installers chart falls back to the quarters of each year
        String year = String.valueOf(LocalDate.now().getYear());
        assertTrue(lastJs(main, R.id.installer_chart), lastJs(main, R.id.installer_chart).contains("name: '" + year + "'"));
        // end users: the last 30 days, one bar a day
        String users = lastJs(main, R.id.end_user_chart);
        assertTrue(users, users.startsWith("javascript:setOption(") && users.contains("type: 'bar'"));
        // Splitting on each quoted MM-DD label gives one more piece than there are labels, so 30
        // labels mean 31 pieces.
        assertEquals(30, users.split("\"\\d\\d-\\d\\d\"").length - 1);
        // production of the last 30 days as a line
        String energy = lastJs(main, R.id.energy_chart);
        // The production line includes yesterday's 12.5.
        assertTrue(energy, energy.contains("type: 'line'") && energy.contains("\"12.5\""));

        main.findViewById(R.id.user_number_more).performClick();
        // A report link opens WebActivity with the report's path as an extra.
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("/Content/OperationalReport", page.getStringExtra("path"));
        main.findViewById(R.id.energy_more).performClick();
        assertEquals("/Content/PowerGenerationReport", shadowOf(main).getNextStartedActivity().getStringExtra("path"));
    }

    @Test
    public void pullingDownReloadsTheFiguresAndClearsTheCharts() {
        CloudStub.Account inst = cloud.addInstaller("inst", "pw", distributor().id);
        MainActivity main = loginAs("dist", "pw");
        waitFor(() -> text(main.getWindow().getDecorView(), R.id.end_user_total).length() > 0);
        assertEquals("0", text(main.getWindow().getDecorView(), R.id.end_user_total));

        cloud.addEndUser("late", "pw", inst.id);
        // Cleared so that index 0 is the reload's first request.
        cloud.requests.clear();
        pullDown(main.findViewById(R.id.home_swipe_refresh));
        waitFor(() -> "1".equals(text(main.getWindow().getDecorView(), R.id.end_user_total)));
        // The reload starts with getInstallerToday.
        assertTrue(cloud.requests.get(0), cloud.requests.get(0).contains("getInstallerToday"));

        // the account is gone from the server: the reload is refused and the dashboard says so
        cloud.accounts.remove("dist");
        idleFor(1000);
        pullDown(main.findViewById(R.id.home_swipe_refresh));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The refused reload shows the register_backend_error toast.
        assertEquals(main.getString(R.string.register_backend_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPlainInstallerWithoutDataSeesNoInstallerBlockNoProductionAndNoCharts() {
        // A plain installer with no distributor role and no users, DCs or readings.
        cloud.addInstaller("inst", "pw", null).role.add(CloudStub.ROLE_INSTALLER);
        MainActivity main = loginAs("inst", "pw");
        waitFor(() -> text(main.getWindow().getDecorView(), R.id.end_user_total).length() > 0);
        // The installer block is hidden for a plain installer.
        assertEquals(View.GONE, main.findViewById(R.id.installer_outer).getVisibility());
        // no production: the total "0" hides the tabs and the production chart
        waitFor(() -> main.findViewById(R.id.energy_chart).getVisibility() == View.GONE);
        assertEquals(View.GONE, main.findViewById(R.id.energy_tabs).getVisibility());

        chartPagesLoaded(main);
        // days, months and quarters all zero: the end-user chart is hidden, nothing drawn
        waitFor(() -> main.findViewById(R.id.end_user_chart).getVisibility() == View.GONE);
        // Null means no script was ever evaluated in the hidden chart.
        assertNull(lastJs(main, R.id.end_user_chart));
        // The quarterly request was still sent before the chart was hidden.
        assertTrue(String.valueOf(cloud.requests), String.valueOf(cloud.requests).contains("getQuarterlyManagerReportInAll"));
    }

    @Test
    public void withFewDaysButManyMonthsTheChartShowsTheMonthsOfTheYear() {
        CloudStub.Account inst = cloud.addInstaller("inst", "pw", distributor().id);
        // m runs 1, 3, 5, 7, 9, 11: one user on the 15th of each odd month this year, so most
        // months carry data while few fall in the last 30 days.
        for (int m = 1; m <= 11; m += 2) {
            cloud.addEndUser("user" + m, "pw", inst.id).createTime = startOfMonth(m);
        }
        MainActivity main = loginAs("dist", "pw");
        waitFor(() -> text(main.getWindow().getDecorView(), R.id.end_user_total).length() > 0);
        chartPagesLoaded(main);
        waitFor(() -> lastJs(main, R.id.end_user_chart) != null);
        String users = lastJs(main, R.id.end_user_chart);
        // The chart's labels start with the months 01, 02, 03.
        assertTrue(users, users.contains("\"01\",\"02\",\"03\""));
        // Counts alternate from January: users in January and March, none in February and April.
        assertTrue(users, users.contains("\"1\",\"0\",\"1\",\"0\""));
    }
}
