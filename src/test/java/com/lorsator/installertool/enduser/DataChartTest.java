package com.lorsator.installertool.enduser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.contrarywind.view.WheelView;
import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.MainActivity;
import com.lorsator.installertool.util.CountryJsBridge;
import com.lorsator.installertool.view.DataSlidingTabsView;
import com.lorsator.installertool.view.OverWebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Predicate;

public class DataChartTest extends EndUserTestBase {

    /** Tells every chart page that has loaded its chart.html that the page finished (Robolectric runs no page). */
    private static void finishPages(DataSlidingTabsView tabs) {
        for (OverWebView web : tabs.getChartViewMap().values()) {
            String url = shadowOf(web).getLastLoadedUrl();
            if (url != null && url.endsWith("chart.html")) {
                shadowOf(web).getWebViewClient().onPageFinished(web, url);
            }
        }
    }

    /** Drives the looper (and the page loads) until page 0 has been handed something the predicate accepts. */
    private static String page0(DataSlidingTabsView tabs, Predicate<String> wanted) {
        WebView web = tabs.getChartViewMap().get("0");
        waitFor(() -> {
            idleFor(200);
            finishPages(tabs);
            String url = shadowOf(web).getLastLoadedUrl();
            return url != null && wanted.test(url);
        });
        return shadowOf(web).getLastLoadedUrl();
    }

    private MainActivity openData() {
        addCustomer();
        cloud.addReading(ECU, System.currentTimeMillis() - 60000L, 800, 2.5);
        cloud.addDcType("1", "QS1", "g", "80", "1,2");
        cloud.addDc("801000000001", "1", "1", ECU);
        MainActivity main = openCustomer();
        main.findViewById(R.id.item_tab_report).performClick();
        waitFor(() -> main.findViewById(R.id.sl_tabs) != null);
        return main;
    }

    @Test
    public void theEcuDayChartIsHandedTheStandInsSeries() {
        MainActivity main = openData();
        DataSlidingTabsView tabs = main.findViewById(R.id.sl_tabs);
        WebView web = tabs.getChartViewMap().get("0");
        assertEquals("file:///android_asset/ecu/chart.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("dataChartFunction") instanceof CountryJsBridge);
        String js = page0(tabs, u -> u.startsWith("javascript:dataView("));
        assertTrue(js, js.matches("javascript:dataView\\(0,\\[\"\\d\\d:\\d\\d\"\\],true,\\[\"2.5\"\\],true,\\[\"800\"\\]\\)"));
        assertEquals("216000000001", text(main, R.id.tv_device));
        // the totals row: today's energy and the day's largest power
        assertEquals("2.50kWh", text(main, R.id.field1) + text(main, R.id.field2));
        assertEquals("800.0W", text(main, R.id.field3) + text(main, R.id.field4));
    }

    @Test
    public void theInverterChartsReloadWhenTheTabIsShownAgain() {
        MainActivity main = openData();
        DataSlidingTabsView tabs = main.findViewById(R.id.sl_tabs);
        page0(tabs, u -> u.startsWith("javascript:dataView("));
        idleFor(1000);
        main.findViewById(R.id.llLeftTitle).performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        ((WheelView) types.findViewById(R.id.picker_wheel)).setCurrentItem(1);
        types.findViewById(R.id.picker_confirm).performClick();
        page0(tabs, u -> u.startsWith("javascript:dataView(") && !u.startsWith("javascript:dataView(0,["));
        assertEquals("801000000001(1)", text(main, R.id.tv_device));
        int before = cloud.requests.size();
        // away and back: the presenter reloads (message 4) and every page loads the inverter chart again
        main.findViewById(R.id.item_tab_home).performClick();
        idleFor(1000);
        main.findViewById(R.id.item_tab_report).performClick();
        waitFor(() -> {
            idleFor(200);
            return "file:///android_asset/inverter/chart.html".equals(shadowOf(tabs.getChartViewMap().get("0")).getLastLoadedUrl());
        });
        page0(tabs, u -> u.startsWith("javascript:dataView("));
        assertTrue(cloud.requests.subList(before, cloud.requests.size()).toString()
                .contains("/dc/getPowerOnCurrentDay?{date="));
        assertEquals("801000000001(1)", text(main, R.id.tv_device));
    }
}
