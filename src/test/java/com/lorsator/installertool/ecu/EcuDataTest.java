/*
 * Drives the ECU shell's third bottom-bar tab, which holds two child chart fragments,
 * "ecuFragment" and "meterFragment", switched by a picker. Robolectric's WebView runs no script,
 * so the model helper fires onPageFinished itself and parses the argument of the last drawChart
 * call as JSON; size counts the points of the first series. Tests shape data by editing the ECU's
 * energy maps and software version. They then check point counts, categories, values, empty hints,
 * date navigation, the picker, pull-to-refresh, and that tearing the shell down mid-request throws
 * nothing. waitLoaded reads the fragment's loadingDialog by reflection to know when a reply has
 * been handled.
 */
package com.lorsator.installertool.ecu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.AAChartCoreLib.AAChartCreator.AAChartView;
import com.lorsator.installertool.ecuModel.MainActivityByEcu;
import com.contrarywind.view.WheelView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class EcuDataTest extends EcuTestBase {
    private MainActivityByEcu shell;

    private View openDataTab() throws Exception {
        shell = openEcuShell();
        // the home tab has read the ECU's id and version
        waitFor(() -> ecu.ecuId.equals(com.lorsator.installertool.BaseApplication.getCurrentDeviceId())
                && ecu.softwareVersion.equals(com.lorsator.installertool.BaseApplication.getDeviceSn()));
        ((ViewGroup) shell.findViewById(R.id.main_bottom_bar)).getChildAt(2).performClick();
        // The third child of the bottom bar is the data tab; idleFor lets its fragment be added
        // under the tag "f2" before the lookup.
        idleFor(100);
        return shell.getSupportFragmentManager().findFragmentByTag("f2").getView();
    }

    /** The page of the data tab's child fragment with this tag ("ecuFragment", "meterFragment"). */
    private View child(String tag) {
        // Both chart pages live in the data fragment's child manager, not in the activity's.
        return shell.getSupportFragmentManager().findFragmentByTag("f2").getChildFragmentManager()
                .findFragmentByTag(tag).getView();
    }

    /** The chart model the Java side handed the chart page last (drawChart(options)). */
    private static JSONObject model(AAChartView chart) {
        // the page has loaded (Robolectric's WebView loads nothing): the view's own client hears of it
        shadowOf(chart).getWebViewClient().onPageFinished(chart, shadowOf(chart).getLastLoadedUrl());
        // Null means no drawChart has run yet, so polling callers keep waiting.
        String js = shadowOf(chart).getLastEvaluatedJavascript();
        if (js == null) {
            return null;
        }
        // Strips "drawChart(" and the last two characters, so drawChart({"a":1}); yields {"a":1}.
        return JSON.parseObject(js.substring("drawChart(".length(), js.length() - 2));
    }

    private static int size(JSONObject model) {
        // An empty series list counts as zero points instead of failing on index 0.
        return model.getJSONArray("series").isEmpty() ? 0
                : model.getJSONArray("series").getJSONObject(0).getJSONArray("data").size();
    }

    @Test
    public void theEcuChartDrawsTheDayCurveAndStepsBackADay() throws Exception {
        View data = openDataTab();
        View ecuPage = child("ecuFragment");
        AAChartView chart = ecuPage.findViewById(R.id.chartView);
        waitTicking(() -> model(chart) != null);
        JSONObject day = model(chart);
        // The day curve's first category is 06:00.
        assertEquals("06:00", day.getJSONArray("categories").getString(0));
        assertEquals(View.VISIBLE, data.findViewById(R.id.lcc_ecu_chart_container).getVisibility());

        TextView date = ecuPage.findViewById(R.id.tvDate);
        String today = date.getText().toString();
        ecuPage.findViewById(R.id.btnPrevDate).performClick();
        // Stepping back changes the date label and reloads the day curve.
        waitTicking(() -> !today.equals(date.getText().toString()) && size(model(chart)) == 145);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        // The label is in yyyy-MM-dd form and must show yesterday.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime()), date.getText().toString());
    }

    @Test
    public void theColumnChartsFillMissingDaysWithZero() throws Exception {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -2);
        // The day two days back is dropped from the ECU's data, keyed in yyyyMMdd form.
        ecu.energyByDay.remove(new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime()));
        View data = openDataTab();
        View ecuPage = child("ecuFragment");
        AAChartView chart = ecuPage.findViewById(R.id.chartView);
        waitTicking(() -> model(chart) != null);
        // The tab layout's first child holds the tabs; the point counts below show tab 0 is the
        // day, tab 1 the week (7), tab 2 the month (30) and tab 3 the year (12).
        ViewGroup tabs = (ViewGroup) ((ViewGroup) ecuPage.findViewById(R.id.tab_layout)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        waitTicking(() -> size(model(chart)) == 7);
        JSONObject week = model(chart);
        // In the week, index 6 is today, so index 4 is the removed day, whose column must read 0.
        assertEquals(new SimpleDateFormat("MM/dd", Locale.US).format(c.getTime()), week.getJSONArray("categories").getString(4));
        assertEquals(0.0, week.getJSONArray("series").getJSONObject(0).getJSONArray("data").getDoubleValue(4), 0);
        tabs.getChildAt(2).performClick();
        waitTicking(() -> size(model(chart)) == 30);
        tabs.getChildAt(3).performClick();
        waitTicking(() -> size(model(chart)) == 12);

        ecu.energyByDay.clear();
        tabs.getChildAt(0).performClick();
        // With no energy data at all, the day tab hides the chart and shows the empty hint.
        waitTicking(() -> ecuPage.findViewById(R.id.tvEmptyHint).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, chart.getVisibility());
    }

    @Test
    public void leavingTheEcuScreensBeforeADayArrivesKeepsTheAppRunning() throws Exception {
        openDataTab();
        waitLoaded("ecuFragment");
        // Clearing the request log means "day_power" below can only come from this tap.
        ecu.requests.clear();
        child("ecuFragment").findViewById(R.id.btnPrevDate).performClick();
        // back, before the day's reply is handled: the system then takes the screens down
        shell.onBackPressed();
        shellController.pause().stop().destroy();
        // The test passes only if the late reply is handled without an exception after the screens
        // are gone.
        waitFor(() -> ecu.requests.contains("day_power"));
        for (int i = 0; i < 30; i++) { // the reply reaches the app
            Thread.sleep(10);
            idleFor(10);
        }
    }

    @Test
    public void anEcuVersionWithoutChartsHidesTheChartArea() throws Exception {
        // With this version string, the chart area is already hidden when the tab opens, with no
        // wait.
        ecu.softwareVersion = "ECU_R_1.2.3";
        View data = openDataTab();
        assertEquals(View.GONE, data.findViewById(R.id.lcc_ecu_chart_container).getVisibility());
    }

    /** The wheels of the picker dialog on screen, in order. */
    private static List<WheelView> wheels(View root, List<WheelView> found) {
        // Only visible wheels count, so hidden wheels in the picker layout are skipped.
        if (root instanceof WheelView && root.getVisibility() == View.VISIBLE) {
            found.add((WheelView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                wheels(((ViewGroup) root).getChildAt(i), found);
            }
        }
        return found;
    }

    private static View pickerRoot() {
        // The decor view covers the whole dialog window, buttons included.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Taps the data tab's switch button and picks the chart at this index with the picker's submit button. */
    private void pickChart(View data, int index) {
        data.findViewById(R.id.btn_data_switch_meter).performClick();
        // In the tests, index 0 picks the ECU chart and index 1 the meter chart.
        wheels(pickerRoot(), new ArrayList<>()).get(0).setCurrentItem(index);
        findText(pickerRoot(), shell.getString(R.string.action_ok)).performClick();
        idleFor(100);
    }

    /** Waits until the child chart's loading dialog is gone (its reply handled). */
    private void waitLoaded(String tag) {
        // The loading dialog stays null until the first load, so the wait needs it non-null and
        // hidden; otherwise it could pass before any load has started.
        androidx.fragment.app.Fragment page = shell.getSupportFragmentManager().findFragmentByTag("f2")
                .getChildFragmentManager().findFragmentByTag(tag);
        waitTicking(() -> {
            android.app.Dialog loading = org.robolectric.util.ReflectionHelpers.getField(page, "loadingDialog");
            return loading != null && !loading.isShowing();
        });
    }

    private static String yesterday(String pattern) {
        // Meter data is keyed with yyyyMMdd and week labels use MM-dd, so both patterns come from
        // here.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        return new SimpleDateFormat(pattern, Locale.US).format(c.getTime());
    }

    private static double value(JSONObject model, int series, int index) {
        return model.getJSONArray("series").getJSONObject(series).getJSONArray("data").getDoubleValue(index);
    }

    @Test
    public void theMeterChartDrawsPhasePowerForADayAndEnergyForAWeek() throws Exception {
        // Yesterday gets meter energies 10 and 5, read back in the week chart below.
        ecu.meterEnergyByDay.put(yesterday("yyyyMMdd"), new double[]{10, 5});
        View data = openDataTab();
        pickChart(data, 1);
        waitLoaded("meterFragment");
        View meter = child("meterFragment");
        assertTrue(meter.isShown());
        TextView title = data.findViewById(R.id.text_view_data_title);
        assertEquals(shell.getString(R.string.title_meter), title.getText().toString());
        AAChartView chart = meter.findViewById(R.id.chartView);
        // power samples of the day before, every 15 minutes from 06:00 to 18:00
        meter.findViewById(R.id.selectDateBefore).performClick();
        // Every 15 minutes from 06:00 to 18:00 gives 12 × 4 + 1 = 49 points, and index 24 is six
        // hours in, at 12:00.
        waitTicking(() -> model(chart) != null && size(model(chart)) == 49);
        JSONObject day = model(chart);
        assertEquals("spline", day.getString("chartType"));
        // The day curve has nine series; the checks use only the first three.
        assertEquals(9, day.getJSONArray("series").size());
        assertEquals("12:00", day.getJSONArray("categories").getString(24));
        // at noon: 10 kWh and 5 kWh days on phase A, and their total
        assertEquals(436.3, value(day, 0, 24), 0.001);
        assertEquals(218.2, value(day, 1, 24), 0.001);
        assertEquals(654.5, value(day, 2, 24), 0.001);

        ViewGroup tabs = (ViewGroup) ((ViewGroup) meter.findViewById(R.id.toolbar)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        waitTicking(() -> "column".equals(model(chart).getString("chartType")) && size(model(chart)) == 7);
        JSONObject week = model(chart);
        // In the week, index 6 is yesterday: series 0 holds 10, series 1 the total of 15 and
        // series 2 holds 5.
        assertEquals(yesterday("MM-dd"), week.getJSONArray("categories").getString(6));
        assertEquals(10.0, value(week, 0, 6), 0.001);
        assertEquals(15.0, value(week, 1, 6), 0.001);
        assertEquals(5.0, value(week, 2, 6), 0.001);
    }

    @Test
    public void aMeterDayWithoutDataShowsTheEmptyHint() throws Exception {
        ecu.meterEnergyByDay.remove(yesterday("yyyyMMdd"));
        View data = openDataTab();
        pickChart(data, 1);
        waitLoaded("meterFragment");
        View meter = child("meterFragment");
        // Clears older toasts so the no-data toast checked below comes from this day's load.
        ShadowToast.reset();
        meter.findViewById(R.id.selectDateBefore).performClick();
        waitLoaded("meterFragment");
        assertEquals(View.VISIBLE, meter.findViewById(R.id.emptyTip).getVisibility());
        assertEquals(View.GONE, meter.findViewById(R.id.chartView).getVisibility());
        assertEquals(shell.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePickerSwitchesChartsAndReenteringTheTabRedraws() throws Exception {
        View data = openDataTab();
        AAChartView ecuChart = child("ecuFragment").findViewById(R.id.chartView);
        waitTicking(() -> model(ecuChart) != null);
        pickChart(data, 1);
        assertTrue(child("meterFragment").isShown());
        // The picker shows one chart page at a time: choosing one hides the other.
        assertTrue(!child("ecuFragment").isShown());
        pickChart(data, 0);
        assertTrue(child("ecuFragment").isShown());
        assertTrue(!child("meterFragment").isShown());
        TextView title = data.findViewById(R.id.text_view_data_title);
        assertEquals(shell.getString(R.string.title_ecu), title.getText().toString());

        // leave to the home tab and come back: the ECU chart is drawn again
        ecuChart.evaluateJavascript("marker", null);
        ViewGroup bar = shell.findViewById(R.id.main_bottom_bar);
        bar.getChildAt(0).performClick();
        idleFor(100);
        bar.getChildAt(2).performClick();
        idleFor(100);
        assertTrue(shadowOf(ecuChart).getLastEvaluatedJavascript().startsWith("drawChart("));
    }

    @Test
    public void theDatePickerLoadsThatDayAndPullingRefreshesTheWeek() throws Exception {
        View data = openDataTab();
        View ecuPage = child("ecuFragment");
        AAChartView chart = ecuPage.findViewById(R.id.chartView);
        waitLoaded("ecuFragment");
        ecuPage.findViewById(R.id.layoutDatePicker).performClick();
        List<WheelView> w = wheels(pickerRoot(), new ArrayList<>());
        // The date picker shows three visible wheels; moving the first one back a step lands on
        // the same day a year ago.
        assertEquals(3, w.size());
        // the same day a year ago: the year wheel one step back
        w.get(0).setCurrentItem(w.get(0).getCurrentItem() - 1);
        // The picker's confirm button is found by the text of this string.
        findText(pickerRoot(), shell.getString(R.string.total_currency)).performClick();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -1);
        String lastYear = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
        TextView date = ecuPage.findViewById(R.id.tvDate);
        assertEquals(lastYear, date.getText().toString());
        waitLoaded("ecuFragment");
        assertEquals(145, size(model(chart)));
        // A past date leaves the next-day button enabled.
        assertTrue(ecuPage.findViewById(R.id.btnNextDate).isEnabled());

        ViewGroup tabs = (ViewGroup) ((ViewGroup) ecuPage.findViewById(R.id.tab_layout)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        waitTicking(() -> size(model(chart)) == 7);
        // Today's energy is set after the week is drawn, so only the pulled refresh can bring 42.5
        // to index 6, today's column.
        ecu.energyByDay.put(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new java.util.Date()), 42.5);
        RefreshLayout refresh = ecuPage.findViewById(R.id.refreshLayout);
        refresh.autoRefresh();
        waitTicking(() -> value(model(chart), 0, 6) == 42.5 && !refresh.isRefreshing());
    }
}
