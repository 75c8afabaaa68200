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

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class EcuDataTest extends EcuTestBase {
    private MainActivityByEcu shell;

    private View openDataTab() throws Exception {
        shell = openEcuShell();
        // the home tab has read the ECU's id and version
        waitFor(() -> ecu.ecuId.equals(com.lorsator.installertool.BaseApplication.getCurrentDeviceId())
                && ecu.softwareVersion.equals(com.lorsator.installertool.BaseApplication.getDeviceSn()));
        ((ViewGroup) shell.findViewById(R.id.main_bottom_bar)).getChildAt(2).performClick();
        idleFor(100);
        return shell.getSupportFragmentManager().findFragmentByTag("f2").getView();
    }

    /** The page of the data tab's child fragment with this tag ("ecuFragment", "meterFragment"). */
    private View child(String tag) {
        return shell.getSupportFragmentManager().findFragmentByTag("f2").getChildFragmentManager()
                .findFragmentByTag(tag).getView();
    }

    /** The chart model the Java side handed the chart page last (drawChart(options)). */
    private static JSONObject model(AAChartView chart) {
        // the page has loaded (Robolectric's WebView loads nothing): the view's own client hears of it
        shadowOf(chart).getWebViewClient().onPageFinished(chart, shadowOf(chart).getLastLoadedUrl());
        String js = shadowOf(chart).getLastEvaluatedJavascript();
        if (js == null) {
            return null;
        }
        return JSON.parseObject(js.substring("drawChart(".length(), js.length() - 2));
    }

    private static int size(JSONObject model) {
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
        assertEquals("06:00", day.getJSONArray("categories").getString(0));
        assertEquals(View.VISIBLE, data.findViewById(R.id.lcc_ecu_chart_container).getVisibility());

        TextView date = ecuPage.findViewById(R.id.tvDate);
        String today = date.getText().toString();
        ecuPage.findViewById(R.id.btnPrevDate).performClick();
        waitTicking(() -> !today.equals(date.getText().toString()) && size(model(chart)) == 145);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime()), date.getText().toString());
    }

    @Test
    public void theColumnChartsFillMissingDaysWithZero() throws Exception {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -2);
        ecu.energyByDay.remove(new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime()));
        View data = openDataTab();
        View ecuPage = child("ecuFragment");
        AAChartView chart = ecuPage.findViewById(R.id.chartView);
        waitTicking(() -> model(chart) != null);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) ecuPage.findViewById(R.id.tab_layout)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        waitTicking(() -> size(model(chart)) == 7);
        JSONObject week = model(chart);
        assertEquals(new SimpleDateFormat("MM/dd", Locale.US).format(c.getTime()), week.getJSONArray("categories").getString(4));
        assertEquals(0.0, week.getJSONArray("series").getJSONObject(0).getJSONArray("data").getDoubleValue(4), 0);
        tabs.getChildAt(2).performClick();
        waitTicking(() -> size(model(chart)) == 30);
        tabs.getChildAt(3).performClick();
        waitTicking(() -> size(model(chart)) == 12);

        ecu.energyByDay.clear();
        tabs.getChildAt(0).performClick();
        waitTicking(() -> ecuPage.findViewById(R.id.tvEmptyHint).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, chart.getVisibility());
    }

    @Test
    public void anEcuVersionWithoutChartsHidesTheChartArea() throws Exception {
        ecu.softwareVersion = "ECU_R_1.2.3";
        View data = openDataTab();
        assertEquals(View.GONE, data.findViewById(R.id.lcc_ecu_chart_container).getVisibility());
    }
}
