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

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class EndUserHomeTest extends EndUserTestBase {

    /** The page has told the app it finished loading (Robolectric runs no page). */
    static void pageFinished(WebView web) {
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
    }

    private static void pull(View view) {
        long t = SystemClock.uptimeMillis();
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
        cloud.files.put("roof.jpg", new byte[]{1, 2, 3});
        cloud.addReading(ECU, System.currentTimeMillis() - 3600000L, 800, 2.5);
        MainActivity main = openCustomer();
        assertEquals(customer.id, main.getIntent().getStringExtra("userId"));
        assertEquals("sam", text(main, R.id.userNameText));
        assertEquals("Pudong,Shanghai", text(main, R.id.locationText));
        // the live clock runs in the user's zone (GMT+08:00)
        SimpleDateFormat clock = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        clock.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        long shown = clock.parse(text(main, R.id.timeText)).getTime();
        assertTrue(Math.abs(shown - System.currentTimeMillis()) < 120000);
        waitFor(() -> text(main, R.id.powerText).length() > 0);
        assertEquals("5.2", text(main, R.id.capacityValueText));
        assertEquals("800.0W", text(main, R.id.powerText) + text(main, R.id.powerSubText));
        assertEquals("2.49kg", text(main, R.id.co2Text) + text(main, R.id.co2SubText));
        assertEquals("2.50kWh", text(main, R.id.totalText) + text(main, R.id.totalSubText));
        // the photo carousel asks the photo host (through the host setting) for the user's picture
        waitFor(() -> cloud.requests.contains("/pictures/compress_map_500x275/roof.jpg"));
        // today's chart: page loaded, then today's power of the user's zone
        WebView chart = main.findViewById(R.id.chartWebView);
        assertEquals("file:///android_asset/chart/chart2.html", shadowOf(chart).getLastLoadedUrl());
        pageFinished(chart);
        waitFor(() -> text(main, R.id.totalValueText).length() > 0);
        assertTrue(shadowOf(chart).getLastEvaluatedJavascript().startsWith("javascript:setOption("));
        assertTrue(shadowOf(chart).getLastEvaluatedJavascript().contains("data: [\"800\"]"));
        assertEquals("800.0W", text(main, R.id.maxValueText) + text(main, R.id.maxUnitText));
        assertEquals("2.50kWh", text(main, R.id.totalValueText) + text(main, R.id.totalUnitText));
    }
}
