/*
 * Drives the customer's report tab under Robolectric and checks what each chart page is handed.
 * The tab's DataSlidingTabsView keeps one web view per page, keyed "0" to "3". No page script
 * runs, so finishPages fires each view client's onPageFinished by hand. The app then answers with
 * a "javascript:dataView(...)" url, which becomes the view's last loaded url. page and page0 keep
 * idling and finishing pages until that url matches, and the tests compare its arguments and the
 * totals row with readings seeded into the cloud stub before the customer is opened.
 */
package com.lorsator.installertool.enduser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.contrarywind.view.WheelView;
import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.MainActivity;
import com.lorsator.installertool.stub.CloudStub;
import com.lorsator.installertool.util.CountryJsBridge;
import com.lorsator.installertool.view.DataSlidingTabsView;
import com.lorsator.installertool.view.OverWebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Predicate;

public class DataChartTest extends EndUserTestBase {

    /** Tells every chart page that has loaded its chart.html that the page finished (Robolectric runs no page). */
    private static void finishPages(DataSlidingTabsView tabs) {
        for (OverWebView web : tabs.getChartViewMap().values()) {
            String url = shadowOf(web).getLastLoadedUrl();
            // Only views whose last url ends in chart.html are finished, so a view that already
            // holds a dataView call is not finished a second time with that javascript url.
            if (url != null && url.endsWith("chart.html")) {
                shadowOf(web).getWebViewClient().onPageFinished(web, url);
            }
        }
    }

    /** Drives the looper (and the page loads) until page 0 has been handed something the predicate accepts. */
    private static String page0(DataSlidingTabsView tabs, Predicate<String> wanted) {
        return page(tabs, "0", wanted);
    }

    /** The same for any page that exists. */
    private static String page(DataSlidingTabsView tabs, String key, Predicate<String> wanted) {
        // The key must name a page already in the map, because the view is looked up once, before
        // the wait starts.
        WebView web = tabs.getChartViewMap().get(key);
        // Each round advances fake time 200 ms and finishes pages again, since a reload after a
        // new day or type puts chart.html back and the wanted call only comes after a later
        // finish.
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
        // One reading a minute old, with 800 W power and 2.5 kWh energy, so today's day chart has
        // a single point.
        cloud.addReading(ECU, System.currentTimeMillis() - 60000L, 800, 2.5);
        cloud.addDcType("1", "QS1", "g", "80", "1,2");
        // One DC device under the ECU, which the inverter pages later show as "801000000001(1)".
        cloud.addDc("801000000001", "1", "1", ECU);
        MainActivity main = openCustomer();
        main.findViewById(R.id.item_tab_report).performClick();
        // The tab's view is built after the click is handled, so the test waits until sl_tabs
        // exists.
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
        // The arguments are page index 0, one "HH:mm" time label, then the energy series ["2.5"]
        // and the power series ["800"], each series preceded by true.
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
        // Fake time moves on a second before the type picker is opened.
        idleFor(1000);
        main.findViewById(R.id.llLeftTitle).performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        ((WheelView) types.findViewById(R.id.picker_wheel)).setCurrentItem(1);
        types.findViewById(R.id.picker_confirm).performClick();
        page0(tabs, u -> u.startsWith("javascript:dataView(") && !u.startsWith("javascript:dataView(0,["));
        assertEquals("801000000001(1)", text(main, R.id.tv_device));
        // Requests logged from here on are the ones caused by leaving and returning to the tab.
        int before = cloud.requests.size();
        // away and back: the presenter reloads (message 4) and every page loads the inverter chart again
        main.findViewById(R.id.item_tab_home).performClick();
        idleFor(1000);
        main.findViewById(R.id.item_tab_report).performClick();
        waitFor(() -> {
            idleFor(200);
            // Page 0 must load inverter/chart.html again before page0 can finish it and wait for
            // fresh data.
            return "file:///android_asset/inverter/chart.html".equals(shadowOf(tabs.getChartViewMap().get("0")).getLastLoadedUrl());
        });
        page0(tabs, u -> u.startsWith("javascript:dataView("));
        assertTrue(cloud.requests.subList(before, cloud.requests.size()).toString()
                .contains("/dc/getPowerOnCurrentDay?{date="));
        // The chosen device is kept across leaving and returning to the tab.
        assertEquals("801000000001(1)", text(main, R.id.tv_device));
    }

    /** The totals row: total value + unit, then max (day) or average (periods) value + unit. */
    private static String totals(MainActivity main) {
        // For the seeded day this reads "2.50kWh 800.0W".
        return text(main, R.id.field1) + text(main, R.id.field2) + " " + text(main, R.id.field3) + text(main, R.id.field4);
    }

    @Test
    public void theEcuPagesStepThroughDaysAndPeriodsWithTheirTotals() {
        MainActivity main = openData();
        DataSlidingTabsView tabs = main.findViewById(R.id.sl_tabs);
        page0(tabs, u -> u.startsWith("javascript:dataView(0,[\""));
        // data_text holds the ISO yyyy-MM-dd date that LocalDate.parse reads.
        LocalDate today = LocalDate.parse(text(main, R.id.data_text));
        // one day back: the stand-in has no samples that day, the page is cleared
        idleFor(1000);
        main.findViewById(R.id.query_btn_data).performClick();
        page0(tabs, u -> u.equals("javascript:dataView('','',false,'',false,'')"));
        assertEquals(today.minusDays(1).toString(), text(main, R.id.data_text));
        // A day without samples gives zeros, whereas a failed reply gives "--".
        assertEquals("0kWh 0W", totals(main));
        // and forward again
        idleFor(1000);
        main.findViewById(R.id.data_next_btn).performClick();
        page0(tabs, u -> u.startsWith("javascript:dataView(0,[\""));
        assertEquals(today.toString(), text(main, R.id.data_text));
        assertEquals("2.50kWh 800.0W", totals(main));
        // the 30 days, 12 months and all years pages: energy per day, month and year, total and average
        assertEquals(List.of("Day", "30 days", "12 months", "All years"), texts(main.findViewById(R.id.sliding_tabs), new ArrayList<>()));
        // The expected ends of the label arrays: the 30-day axis ends on today's day of month, the
        // 12-month axis ends on "12", and the all-years axis holds only the current year.
        String[] last = {"\"" + today.format(DateTimeFormatter.ofPattern("dd")) + "\"],true,[",
                "\"12\"],true,[", "[\"" + today.getYear() + "\"],true,["};
        // Averages: 2.50 / 30 = 0.083 shows 0.08 and 2.50 / 12 = 0.208 shows 0.20, so the value is
        // cut to two places, not rounded. The single year averages to its own 2.50.
        String[] rows = {"2.50kWh 0.08kWh", "2.50kWh 0.20kWh", "2.50kWh 2.50kWh"};
        ViewPager pager = main.findViewById(R.id.slidingPager);
        for (int p = 1; p <= 3; p++) {
            pager.setCurrentItem(p);
            String key = String.valueOf(p);
            String js = page(tabs, key, u -> u.startsWith("javascript:dataView(" + key + ","));
            // Every period page ends with the energy series ["2.50"], then false and an empty
            // second series.
            assertTrue(js, js.contains(last[p - 1]) && js.endsWith("\"2.50\"],false,[])"));
            assertEquals(rows[p - 1], totals(main));
        }
        assertTrue(cloud.requests.get(cloud.requests.size() - 1).contains("/ecu/getYearlyEnergyInAll"));
    }

    @Test
    public void theDayConfirmedInThePickerIsTheDayShownOnAPhoneInChina() {
        // the phone's zone has the short name "CST", which is also another zone's id
        TimeZone phone = TimeZone.getDefault();
        // The default zone is shared by the whole JVM, so it is set here and restored in finally,
        // keeping the other tests on their own zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            MainActivity main = openData();
            page0(main.findViewById(R.id.sl_tabs), u -> u.startsWith("javascript:dataView(0,[\""));
            String today = text(main, R.id.data_text);
            main.findViewById(R.id.data_text).performClick();
            // tvSubmit confirms the picker without turning a wheel, so the shown date must come
            // back unchanged.
            ShadowDialog.getLatestDialog().findViewById(R.id.tvSubmit).performClick();
            idleFor(500);
            assertEquals(today, text(main, R.id.data_text));
        } finally {
            TimeZone.setDefault(phone);
        }
    }

    /**
     * Collects the text of each TextView under v, depth first in child order; groups add nothing
     * of their own. It returns out so that calls can be nested.
     */
    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void aMeterUserGetsTheMeterChartWithProductionConsumptionAndUsage() {
        addCustomer();
        // The meter flag adds Meter to the type wheel between ECU and Inverter.
        cloud.ecus.get(ECU).meter = true;
        long t = System.currentTimeMillis() - 60000L;
        cloud.addReading(ECU, t, 1000, 3.0);
        cloud.addReading(ECU + "/production", t, 1000, 3.0);
        // Production is 1000 W and 3.0 kWh and consumption is 1500 W and 4.0 kWh, each under its
        // own key.
        cloud.addReading(ECU + "/consumption", t, 1500, 4.0);
        MainActivity main = openCustomer();
        main.findViewById(R.id.item_tab_report).performClick();
        waitFor(() -> main.findViewById(R.id.sl_tabs) != null);
        DataSlidingTabsView tabs = main.findViewById(R.id.sl_tabs);
        page0(tabs, u -> u.startsWith("javascript:dataView("));
        idleFor(1000);
        main.findViewById(R.id.llLeftTitle).performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        WheelView wheel = types.findViewById(R.id.picker_wheel);
        // the user has a meter: ECU, Meter, Inverter
        assertEquals(3, wheel.getAdapter().getItemsCount());
        assertEquals(main.getString(R.string.data_meter), wheel.getAdapter().getItem(1));
        wheel.setCurrentItem(1);
        types.findViewById(R.id.picker_confirm).performClick();
        waitFor(() -> {
            idleFor(200);
            return "file:///android_asset/meter/chart.html".equals(shadowOf(tabs.getChartViewMap().get("0")).getLastLoadedUrl());
        });
        String js = page0(tabs, u -> u.startsWith("javascript:dataView("));
        // Production 1000.0, consumption 1500.0 and usage 500.0 = 1500 − 1000, followed by an
        // image url written with '&' in place of each '/'.
        assertTrue(js, js.matches("javascript:dataView\\(0,\\[\"\\d\\d:\\d\\d\"\\],true,\\[\"1000.0\"\\],true,\\[\"1500.0\"\\],"
                + "true,\\[\"500.0\"\\],\"file:&&&android_asset&chartImages&question.png\"\\)"));
        assertEquals(ECU, text(main, R.id.tv_device));
        // the totals rows: production, consumption and usage (consumption less production)
        assertEquals(List.of("3.00", "kWh", "4.00", "kWh", "1.00", "kWh", "", main.getString(R.string.consumption), ""),
                texts(main.findViewById(R.id.three_unit_data_panel), new ArrayList<>()));
    }

    @Test
    public void aCustomerWithoutAnEcuGetsAnEmptyDayChart() {
        addCustomer();
        // With no ECU the customer has no device, so the chart is cleared and tv_device shows
        // "--".
        cloud.ecus.clear();
        MainActivity main = openCustomer();
        main.findViewById(R.id.item_tab_report).performClick();
        waitFor(() -> main.findViewById(R.id.sl_tabs) != null);
        DataSlidingTabsView tabs = main.findViewById(R.id.sl_tabs);
        String js = page0(tabs, u -> u.startsWith("javascript:dataView("));
        assertEquals("javascript:dataView('','',false,'',false,'')", js);
        assertEquals("--", text(main, R.id.tv_device));
    }

    @Test
    public void anErrorReplyForTheDayClearsTheChartAndTheTotals() {
        // Routing the ECU day path to a refusal makes the day request fail.
        cloud.route("/api/view/production/ecu/getPowerOnCurrentDay", p -> CloudStub.refuse());
        MainActivity main = openData();
        DataSlidingTabsView tabs = main.findViewById(R.id.sl_tabs);
        String js = page0(tabs, u -> u.startsWith("javascript:dataView("));
        assertEquals("javascript:dataView('','',false,'',false,'')", js);
        // The failure shows "--" for both values, where an empty day shows zeros.
        assertEquals("--kWh --W", totals(main));
    }
}
