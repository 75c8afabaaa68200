/*
 * Opens an installer's customer on the end-user home page and checks what it shows for readings
 * seeded into the cloud stub: the figures, the alarm list, a pull-to-refresh and the home chart.
 * The chart web view loads chart2.html. No page runs, so pageFinished plays the client's
 * onPageFinished, after which the app sends data as "javascript:setOption(" calls that are read
 * back from the shadow. pull sends a synthetic drag so that the refresh view reloads the status.
 */
package com.lorsator.installertool.enduser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.MainActivity;
import com.lorsator.installertool.view.TabView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.TimeZone;

public class EndUserHomeTest extends EndUserTestBase {

    /** The page has told the app it finished loading (Robolectric runs no page). */
    static void pageFinished(WebView web) {
        // Passes the last loaded url as the finished page; the tests wait for the chart totals
        // only after this call.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
    }

    private static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        // Down at y 10, moves to 400 and 2000, and up at 2000, 10 ms apart on one down time: a
        // 1990 px downward drag.
        float[] ys = {10, 400, 2000};
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, ys[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, ys[2], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, ys[2], 0));
    }

    @Test
    public void anInstallerOpensACustomerAndItsHomeShowsTheStandInsFigures() throws Exception {
        addCustomer();
        customer.pictures.add("roof.jpg");
        // The picture's bytes sit in the stub's files, so the carousel has something to fetch.
        cloud.files.put("roof.jpg", new byte[]{1, 2, 3});
        cloud.addReading(ECU, System.currentTimeMillis() - 3600000L, 800, 1.2);
        MainActivity main = openCustomer();
        assertEquals(customer.id, main.getIntent().getStringExtra("userId"));
        assertEquals("sam", text(main, R.id.userNameText));
        assertEquals("Pudong,Shanghai", text(main, R.id.locationText));
        // the live clock runs in the user's zone (GMT+08:00)
        SimpleDateFormat clock = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        clock.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        long shown = clock.parse(text(main, R.id.timeText)).getTime();
        // The clock only has to be within two minutes of now, which allows for time passing before
        // the read.
        assertTrue(Math.abs(shown - System.currentTimeMillis()) < 120000);
        waitFor(() -> text(main, R.id.powerText).length() > 0);
        assertEquals("5.2", text(main, R.id.capacityValueText));
        assertEquals("800.0W", text(main, R.id.powerText) + text(main, R.id.powerSubText));
        // CO2 is 1.2 × 0.997 = 1.1964, shown as 1.19, so it is cut to two places, unlike the total
        // below.
        assertEquals("1.19kg", text(main, R.id.co2Text) + text(main, R.id.co2SubText));
        // 1.2 kWh is shown whole, not cut to 1.19
        assertEquals("1.20kWh", text(main, R.id.totalText) + text(main, R.id.totalSubText));
        // the photo carousel asks the photo host (through the host setting) for the user's picture
        waitFor(() -> cloud.requests.contains("/pictures/compress_map_500x275/roof.jpg"));
        // today's chart: page loaded, then today's power of the user's zone
        WebView chart = main.findViewById(R.id.chartWebView);
        assertEquals("file:///android_asset/chart/chart2.html", shadowOf(chart).getLastLoadedUrl());
        pageFinished(chart);
        waitFor(() -> text(main, R.id.totalValueText).length() > 0);
        // Data reaches the chart through evaluated javascript, not through a new page load.
        assertTrue(shadowOf(chart).getLastEvaluatedJavascript().startsWith("javascript:setOption("));
        assertTrue(shadowOf(chart).getLastEvaluatedJavascript().contains("data: [\"800\"]"));
        assertEquals("800.0W", text(main, R.id.maxValueText) + text(main, R.id.maxUnitText));
        assertEquals("1.20kWh", text(main, R.id.totalValueText) + text(main, R.id.totalUnitText));
    }

    @Test
    public void aMillionTreesAreShownInMillions() {
        addCustomer();
        // 25 GWh saves 25e6 * 0.997 / 18.3 = 1,362,021 trees
        cloud.addReading(ECU, System.currentTimeMillis() - 3600000L, 800, 25000000);
        MainActivity main = openCustomer();
        waitFor(() -> text(main, R.id.treeText).length() > 0);
        // 1,362,021 trees are shown as "1" with "Mtrees", so only whole millions appear.
        assertEquals("1Mtrees", text(main, R.id.treeText) + text(main, R.id.treeSubText));
    }

    @Test
    public void theHomeListsAlarmsRefreshesOnAPullAndDrawsThe30DayEnergy() {
        addCustomer();
        cloud.ecus.get(ECU).alarm = "A02";
        ZoneId zone = ZoneId.of("GMT+08:00");
        LocalDate today = LocalDate.now(zone);
        // Two readings, each one minute after midnight in GMT+08:00: today with 2.5 kWh and three
        // days ago with 1.5 kWh.
        cloud.addReading(ECU, today.atStartOfDay(zone).toInstant().toEpochMilli() + 60000L, 800, 2.5);
        cloud.addReading(ECU, today.minusDays(3).atStartOfDay(zone).toInstant().toEpochMilli() + 60000L, 600, 1.5);
        MainActivity main = openCustomer();
        // an ECU in alarm: the alarm list replaces the normal status
        RecyclerView alarms = main.findViewById(R.id.recyclerView);
        // The list fills only after more looper rounds, so fake time is advanced while waiting for
        // its single row.
        waitFor(() -> {
            idleFor(100);
            return alarms.getChildCount() == 1;
        });
        assertEquals(View.VISIBLE, main.findViewById(R.id.alarmStatusView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.normalStatusView).getVisibility());
        // The row reads its index, the ECU id and the text for alarm A02.
        assertEquals("1." + ECU + " " + main.getString(R.string.ECU_product_status_over_voltage),
                text(alarms.getChildAt(0), R.id.alarmTxt));
        // the alarm clears on the server; a pull on the page reloads the status
        cloud.ecus.get(ECU).alarm = null;
        int before = cloud.requests.size();
        pull(main.findViewById(R.id.refreshView));
        waitFor(() -> main.findViewById(R.id.normalStatusView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.alarmStatusView).getVisibility());
        assertTrue(cloud.requests.subList(before, cloud.requests.size()).toString().contains("getStatusForUser"));
        // the 30-day tab: the user's daily energy of the last 30 days, total and average
        WebView chart = main.findViewById(R.id.chartWebView);
        pageFinished(chart);
        TabView tabs = main.findViewById(R.id.tabView);
        waitFor(() -> {
            idleFor(100);
            // The tab view must be ready to switch before its second tab can be clicked.
            return text(main, R.id.totalValueText).length() > 0 && tabs.canChoose();
        });
        tabs.getChildAt(1).performClick();
        waitFor(() -> main.getString(R.string.chart_title10).equals(text(main, R.id.chartTitle)));
        String js = shadowOf(chart).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:setOption("));
        assertTrue(js, js.contains("\"" + today.minusDays(29).format(DateTimeFormatter.ofPattern("MM-dd")) + "\","));
        assertTrue(js, js.contains("\"" + today.format(DateTimeFormatter.ofPattern("MM-dd")) + "\"],"));
        // The last five days, from today−4 to today, read 0.0, 1.5 (today−3), 0.0, 0.0 and 2.5
        // (today).
        assertTrue(js, js.contains("\"0.0\",\"1.5\",\"0.0\",\"0.0\",\"2.5\"],"));
        // the totals row: the average day and the 30 days' energy
        assertEquals("0.13kWh", text(main, R.id.maxValueText) + text(main, R.id.maxUnitText));
        assertEquals("4.00kWh", text(main, R.id.totalValueText) + text(main, R.id.totalUnitText));
        assertTrue(cloud.requests.get(cloud.requests.size() - 1).contains("getDailyEnergyInPeriod"));
    }
}
