/*
 * Shows an installer's home dashboard: summary totals, two manager report charts and a production
 * chart drawn in WebView pages, two tabs that switch the production chart between daily and
 * monthly data, and a list of device types with progress bars. Request callbacks store their
 * results in fields and post numbered messages to one Handler, whose callback updates the views
 * and sends chart options, built as JavaScript object text, into each page through
 * evaluateJavascript. Loading starts in onActivityCreated with a request for the server's today
 * value. That reply reloads the chart pages, and each page's onPageFinished then starts its own
 * data request, so data is sent only after the page's script is loaded. When too few daily manager
 * values are non-zero, the code falls back to monthly data and then to all-time quarterly data.
 */
package com.lorsator.installertool.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.R;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.adapter.BaseListAdapter;
import com.lorsator.installertool.adapter.holder.RefreshStateHolder;
import com.lorsator.installertool.listeners.DebouncedClickListener;
import com.lorsator.installertool.listeners.callbacks.RefreshDataListener;
import com.lorsator.installertool.message.MessageHandler;
import com.lorsator.installertool.net.DefaultResponseCallback;
import com.lorsator.installertool.net.RequesterHolder;
import com.lorsator.installertool.net.ResponseCodes;
import com.lorsator.installertool.po.BaseData;
import com.lorsator.installertool.po.TimeAndDataList;
import com.lorsator.installertool.po.enuminfo.UserGradeEnum;
import com.lorsator.installertool.util.ChartTooltipScripts;
import com.lorsator.installertool.util.GsonHelper;
import com.lorsator.installertool.util.InstallerUtils;
import com.lorsator.installertool.view.TabView;
import com.lorsator.installertool.view.UltimateRefreshView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends Fragment {

    /**
     * Tab captions in display order. Index 0 becomes the initial currentTab and is the only tab
     * drawn as selected when the tab views are created.
     */
    private List<String> tabTitles = new ArrayList<>();
    /**
     * Caption of the selected tab. loadTabData and handler message 22 compare it with two string
     * resources to pick the daily or monthly production request and the chart style.
     */
    private String currentTab;

    /**
     * Quarter captions and per-year quarter values for manager report type 1.
     * loadQuarterlyManagerReport fills them and handler message 24 reads them. Both are set to
     * null before each reply is parsed, so a failed reply hides the chart.
     */
    private List<String> quarterLabels1;
    private LinkedHashMap<String, List<String>> quarterData1;

    /**
     * Same as the type 1 pair, for manager report type 2, which is drawn in secondChart.
     */
    private List<String> quarterLabels2;
    private LinkedHashMap<String, List<String>> quarterData2;

    /**
     * Axis labels and values for productionChart. Whichever end-user production request (daily or
     * monthly) answered last replaces them, and message 22 with arg1 10 draws them.
     */
    private List<String> productionDates;
    private List<String> productionValues;

    /**
     * Daily or monthly points for firstChart, written by the manager report callbacks for type 1.
     * Null or empty values make message 22 hide the chart.
     */
    private List<String> firstDates;
    private List<String> firstValues;

    /**
     * Same as firstDates and firstValues, for type 2 and secondChart.
     */
    private List<String> secondDates;
    private List<String> secondValues;

    /**
     * Server date string from getInstallerToday. parseDate reads it for the production date
     * ranges, and its first four characters are taken as the year, so it must start with a
     * four-digit year. It stays null until that request succeeds.
     */
    private String today;

    /**
     * Block of installer totals, hidden in bindViews when the user's grade is installer.
     */
    private LinearLayout statsLayout;

    private UltimateRefreshView refreshView;

    /**
     * Chart page for manager report type 1. Messages 22 and 24 draw into it, and its
     * onPageFinished starts loadDailyManagerReport(1).
     */
    private com.lorsator.installertool.view.WebView firstChart;

    private TextView totalValue;

    private TextView totalUnit;

    private TextView yesterdayValue;

    private TextView yesterdayUnit;

    /**
     * Chart page for manager report type 2. Its onPageFinished starts loadDailyManagerReport(2).
     */
    private com.lorsator.installertool.view.WebView secondChart;

    private TextView totalValue1;

    private TextView yesterdayValue1;

    private TextView totalValue2;

    private TextView yesterdayValue2;

    private TextView totalValue3;

    private TextView yesterdayValue3;

    /**
     * Production chart page. Its onPageFinished runs loadTabData, so the selected tab's data is
     * requested each time the page reloads.
     */
    private com.lorsator.installertool.view.WebView productionChart;

    /**
     * Tab bar whose selection sets currentTab. Production requests lock it while they run, and a
     * null or zero production total hides it.
     */
    private TabView tabView;

    private RecyclerView recyclerView;

    /**
     * Rows for the device list, rebuilt by loadDeviceTotal. Each row is one non-total type whose
     * total is neither null nor "0", and each row map gets an added "name" key.
     */
    private List<Map<String, String>> deviceList = new ArrayList<>();

    private BaseListAdapter<Map<String, String>> deviceAdapter;

    /**
     * The "total" entry of the device report. bindItem uses its total as the maximum for every
     * row's ProgressBar, so it must be set before any row binds.
     */
    private Map<String, String> totalSummary;

    private TextView statsLabel;

    private TextView operationalReportButton;

    private TextView powerGenerationButton;

    private TextView operationalReportLink;

    // true when at least half of the values are non-null and non-zero
    private boolean hasNonZeroValues(List<String> values) {
        // Integer division rounds the threshold down. With 5 values, 5 / 2 is 2, so two non-zero
        // values pass. With 1 value the threshold is 0, so even a lone "0" passes.
        if (values == null || values.size() == 0) return false;
        int count = 0;
        for (String v : values) {
            // Only the exact string "0" counts as zero. A value such as "0.0" counts as non-zero.
            if (v != null && !"0".equals(v)) count++;
        }
        return count >= values.size() / 2;
    }

    /**
     * Starts the production request that matches the selected tab. A caption equal to neither
     * resource starts nothing. This runs on tab selection, when productionChart's page finishes
     * loading, and on refresh.
     */
    private void loadTabData() {
        if (getString(2131887346).equals(currentTab)) {
            loadEndUserMonthly();
        } else if (getString(2131886848).equals(currentTab)) {
            loadEndUserDaily();
        }
    }

    /**
     * Returns ECharts option source for a grouped chart: one series per map key, the dates as
     * categories, and a legend centred under the plot. The grid's bottom margin grows with the
     * number of legend rows.
     */
    private String buildBarChartOption(String title, String type, List<String> dates, LinkedHashMap<String, List<String>> series) {
        // only the last 10 series are shown
        LinkedHashMap<String, List<String>> displaySeries = new LinkedHashMap<>();
        // Example: with 12 year keys, keys.size() - 10 is 2, so the keys at indexes 2 through 11
        // are copied. This keeps the last ten in insertion order.
        if (series.size() > 10) {
            List<String> keys = new ArrayList<>(series.keySet());
            for (int i = keys.size() - 10; i < keys.size(); i++) {
                displaySeries.put(keys.get(i), series.get(keys.get(i)));
            }
        } else {
            displaySeries.putAll(series);
        }

        // Gson writes the key set as a JSON array with double quotes. Swapping them for single
        // quotes keeps it a JavaScript array literal inside the option text.
        String legend = "" +
                "    legend: {" +
                "        data: " + GsonHelper.toJson(displaySeries.keySet()).replace("\"", "'") + "," +
                "        x:'center'," +
                "        y:'bottom'," +
                "    },";

        // leave room below the grid for the legend rows (5 items per row)
        double legendRows = Math.ceil(displaySeries.keySet().size() / 5F);
        // Dividing by 5F keeps the fraction so that ceil rounds up. For example, 7 series give
        // ceil(1.4) = 2 rows and 25 + 14 * 2 = 53. One series gives 39, and the ten-series cap
        // limits the result to 53.
        int gridBottom = (int) (25 + (14 * legendRows));

        // The palette has ten colors, one for each series the cap allows.
        String option = "{\n" +
                "    color: ['#5ac8fa', '#34c759', '#ff8200','#1aadce','#ff4000','#ffb900','#83e04c','#016fb9','#b31983','#f15bb5'],";


        // The tooltip script comes from ChartTooltipScripts with an empty unit. The whole option
        // is joined as text, so every value spliced in must already be valid JavaScript source.
        option = option
                + "    tooltip:" + ChartTooltipScripts.buildFormatterScript(getString(2131887108), "") + ","
                + "    grid: {\n"
                + "                top: '15%',\n"
                + "                bottom: " + gridBottom + ",\n"
                + "                containLabel: true\n"
                + "            },"
                + legend
                + "    xAxis: [\n"
                + "        {\n"
                + "            type: 'category',\n"
                + "            axisTick: {\n"
                + "                alignWithLabel: true,\n"
                + "                show:false\n"
                + "            },\n"
                + "            axisLine:{ "
                + "                show:false"
                + "             },\n"
                + "            data: " + GsonHelper.toJson(dates)
                + "        }\n"
                + "    ],\n"
                + "    yAxis: [\n"
                + "        {\n"
                + "            type: 'value',\n"
                + "            axisTick:{       //y轴刻度线\n"
                + "                show:false\n"
                + "            },\n"
                + "            axisLine:{       //y轴\n"
                + "                show:false\n"
                + "            },\n"
                + "            splitLine :{    //网格线\n"
                + "                lineStyle:{\n"
                + "                    type:'dashed'    //设置网格线类型 dotted：虚线   solid:实线\n"
                + "                },\n"
                + "                show:false //隐藏或显示\n"
                + "            },"
                + "            minInterval: 1"
                + "        }\n"
                + "    ],\n"
                + "    series: [\n";

        // Series are written in displaySeries order, which matches the legend. Each key is placed
        // between single quotes exactly as given, and its values are written as a JSON array of
        // strings.
        for (String key : displaySeries.keySet()) {
            String s = "        {\n" +
                    "            name: '" + key + "',\n" +
                    "            type: '" + type + "',\n" +
                    "            barGap: 0,\n" +
                    "            label: {show:false},\n" +
                    "            barMaxWidth:10, " +
                    "            data: " + GsonHelper.toJson(displaySeries.get(key)) + ",\n" +
                    "            itemStyle:{ " +
                    "              barBorderRadius: [30,30,0,0],\n" +
                    "            }," +
                    "        },\n";
            option += s;
        }
        option += "    ]\n" +
                "}";
        return option;
    }

    /**
     * Returns option source for a one-series chart: dates on the category axis, values as data, a
     * smoothed line without symbols, and a vertical gradient area fill. color is inserted bare, so
     * callers pass a quoted literal such as "'#ff8200'". name and type go inside single quotes,
     * and title and unit go to the tooltip script. The y-axis labels call unitCarry, which must be
     * defined in the page that receives the option.
     */
    private String buildLineChartOption(String name, String type, List<String> dates, List<String> values, String color, String unit, Float scale, String title) {
        String result = "{\n" +
                "    color: ['#3398DB'],\n" +
                "    tooltip:" + ChartTooltipScripts.buildFormatterScript(title, unit) + "," +
                "    grid: {\n" +
                "        top: '15%',\n" +
                "        bottom: '3%',\n" +
                "        containLabel: true\n" +
                "    },\n" +
                "    xAxis: [\n" +
                "        {\n" +
                "            type: 'category',\n" +
                "            boundaryGap: true," +
                "            data: " + GsonHelper.toJson(dates) + ",\n" +
                "            axisTick: {\n" +
                "                alignWithLabel: true,\n" +
                "                show:false\n" +
                "            },\n"
                + "            axisLine:{       //y轴\n"
                + "                show:false\n"
                + "            },\n"
                + "        }\n" +
                "    ],\n" +
                "    yAxis: [\n" +
                "       {\n" +
                "            type: 'value',\n" +
                "            axisTick:{       //y轴刻度线\n"
                + "                show:false\n"
                + "            },\n"
                + "            axisLine:{       //y轴\n"
                + "                show:false\n"
                + "            },\n"
                + "            splitLine :{    //网格线\n"
                + "                lineStyle:{\n"
                + "                    type:'dashed'    //设置网格线类型 dotted：虚线   solid:实线\n"
                + "                },\n"
                + "                show:false //隐藏或显示\n"
                + "            },"
                + "            axisLabel:{\n" +
                "                formatter: function (value, index) {\n" +
                "                    return unitCarry(value);\n" +
                "                }\n" +
                "            },"
                + "            minInterval: 1"
                + "        }"
                + "    ],\n" +
                "    series: [\n" +
                "        {\n" +
                "            name: '" + name + "',\n" +
                "            type: '" + type + "',\n" +
                "            symbol: 'none',\n" +
                "            smooth: true,"
                + "            sampling: 'average',\n" +
                "            barMaxWidth:10, " +
                "            itemStyle:{ " +
                "              barBorderRadius: [30,30,0,0],\n" +
                "               color: " + color +
                "            }," +
                "            lineStyle:{" +
                "               color: " + color + "," +
                "               width: 2," +
                "            }," +
                "            areaStyle: {\n" +
                "                color: new echarts.graphic.LinearGradient(0, 0, 0, 1, [{\n" +
                "                    offset: 0,\n" +
                "                    color: 'RGBA(255,130,0, 0.4)'\n" +
                "                }, {\n" +
                "                    offset: 1,\n" +
                "                    color: 'RGBA(255,255,255,0.4)'\n" +
                "                }])\n" +
                "            },"
                + "            data: " + GsonHelper.toJson(values) + "\n" +
                "        }\n" +
                "    ]\n" +
                "}";
        return result;
    }

    /**
     * Single place where the views change. Request callbacks only store fields and post messages,
     * and this callback applies them. Codes: 0 reloads the chart pages, -1 shows a toast, 11 sets
     * totals, 20 ends the refresh, 21 redraws the device list, 22 draws line or bar charts, 24
     * draws quarterly charts, 25 clears the charts. It returns false on every path.
     */
    private Handler handler = new MessageHandler(new Handler.Callback() {
        @SuppressLint("WrongConstant")
        @Override
        public boolean handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 0:
                    // Loading chart2.html into all three WebViews fires each onPageFinished set in
                    // onActivityCreated, and each of those requests its chart's data. A refresh
                    // restarts the daily reports and tab data the same way.
                    secondChart.loadUrl("file:///android_asset/chart/chart2.html");
                    productionChart.loadUrl("file:///android_asset/chart/chart2.html");
                    firstChart.loadUrl("file:///android_asset/chart/chart2.html");
                    break;
                case -1:
                    Toast.makeText(getContext(), (String) bundle.get("toast_text"), Toast.LENGTH_SHORT).show();
                    break;
                case 11:
                    List<String> formatted;
                    // arg1 names the figure. Values 1 to 3 come from loadTotalManagerReport with
                    // that queryType, and 10 comes from loadTotalProduction.
                    switch (msg.arg1) {
                        case 1:
                            // formatNumberWithUnits returns the number text at index 0 and the
                            // unit at index 1. Here both go into one view, while case 10 uses mode
                            // 0 and separate views.
                            formatted = InstallerUtils.formatNumberWithUnits(bundle.getString("total"), 11);
                            totalValue1.setText(formatted.get(0) + formatted.get(1));
                            // A missing yesterdayAdd shows as "+0". A present value is shown
                            // unformatted after the plus sign.
                            yesterdayValue1.setText("+" + (bundle.getString("yesterdayAdd") == null ? "0" : bundle.getString("yesterdayAdd")));
                            break;
                        case 2:
                            formatted = InstallerUtils.formatNumberWithUnits(bundle.getString("total"), 11);
                            totalValue2.setText(formatted.get(0) + formatted.get(1));
                            yesterdayValue2.setText("+" + (bundle.getString("yesterdayAdd") == null ? "0" : bundle.getString("yesterdayAdd")));
                            break;
                        case 3:
                            formatted = InstallerUtils.formatNumberWithUnits(bundle.getString("total"), 11);
                            totalValue3.setText(formatted.get(0) + formatted.get(1));
                            yesterdayValue3.setText("+" + (bundle.getString("yesterdayAdd") == null ? "0" : bundle.getString("yesterdayAdd")));
                            break;
                        case 10:
                            // A null or "0" total hides the tab bar and the production chart
                            // instead of showing zeros. This includes the empty data sent when the
                            // production total request returns a failure code, because getData
                            // then yields an empty Bundle.
                            if (bundle.getString("total") == null || "0".equals(bundle.getString("total"))) {
                                tabView.setVisibility(View.GONE);
                                productionChart.setVisibility(View.GONE);
                            } else {
                                formatted = InstallerUtils.formatNumberWithUnits(bundle.getString("total"), 0);
                                totalValue.setText(formatted.get(0));
                                totalUnit.setText(formatted.get(1));
                                // Yesterday's figure is formatted the same way, so its number and
                                // unit land in separate views like the total.
                                formatted = InstallerUtils.formatNumberWithUnits(
                                        bundle.getString("yesterdayAdd") == null
                                                ? "0" : bundle.getString("yesterdayAdd"), 0);
                                yesterdayValue.setText("+" + formatted.get(0));
                                yesterdayUnit.setText(formatted.get(1));
                            }
                            break;
                    }
                    break;
                case 20:
                    // Every request's onFinish posts this, so the refresh header is finished as
                    // soon as any one request has finished.
                    refreshView.finishRefresh();
                    break;
                case 21:
                    // Redraws the device rows after loadDeviceTotal has rebuilt deviceList and
                    // totalSummary.
                    deviceAdapter.notifyDataSetChanged();
                    break;
                case 22:
                    // arg1 selects the chart: 1 is firstChart, 2 is secondChart, 10 is
                    // productionChart. For the manager charts, arg2 1 marks monthly fallback data,
                    // which replaces the default tooltip title with the string also used as the
                    // first tab caption.
                    String title = getString(2131886390);
                    if (msg.arg1 == 1) {
                        switch (msg.arg2) {
                            case 1:
                                title = getString(2131886848);
                                break;
                        }
                        // Null comes from the reset in a callback whose reply failed, and empty
                        // comes from a reply without points. Either one hides the chart instead of
                        // sending an empty option.
                        if (firstValues == null || firstValues.size() == 0) {
                            firstChart.setVisibility(View.GONE);
                        } else {
                            firstChart.setVisibility(View.VISIBLE);
                            // The option text is wrapped in a setOption(...) call that runs in the
                            // page. setOption exists only once the page has loaded, which is why
                            // these requests start from onPageFinished.
                            firstChart.evaluateJavascript("javascript:setOption("
                                    + buildLineChartOption(getString(2131886678), "bar", firstDates, firstValues, "'#5ac8fa'", "", 1F, title)
                                    + ")", null);
                        }
                    } else if (msg.arg1 == 2) {
                        switch (msg.arg2) {
                            case 1:
                                title = getString(2131886848);
                                break;
                        }
                        if (secondValues == null || secondValues.size() == 0) {
                            secondChart.setVisibility(View.GONE);
                        } else {
                            secondChart.setVisibility(View.VISIBLE);
                            secondChart.evaluateJavascript("javascript:setOption("
                                    + buildLineChartOption(getString(2131886517), "bar", secondDates, secondValues, "'#5ac8fa'", "", 1F, title)
                                    + ")", null);
                        }
                    } else if (msg.arg1 == 10) {
                        // With no production points, the page shows a string resource through
                        // showMessage instead of a chart, and the WebView stays visible.
                        if (productionValues == null || productionValues.size() == 0) {
                            productionChart.evaluateJavascript("javascript:showMessage('" + getString(2131886543) + "')", null);
                        } else {
                            // Here type holds the color literal for buildLineChartOption, and
                            // chartType holds the series type. By default the chart is an orange
                            // line in kWh. The tab that loads monthly data switches it to a blue
                            // bar chart with the alternate title.
                            String type = "'#ff8200'", unit = "kWh", chartType = "line";
                            if (getString(2131887346).equals(currentTab)) {
                                title = getString(2131886848);
                                type = "'#5ac8fa'";
                                chartType = "bar";
                            } else if (getString(2131886848).equals(currentTab)) {
                                chartType = "line";
                                type = "'#ff8200'";
                            }
                            productionChart.evaluateJavascript("javascript:setOption("
                                    + buildLineChartOption(getString(2131886518), chartType, productionDates,
                                    productionValues, type, unit, 1000F, title)
                                    + ")", null);
                        }
                    }
                    break;
                case 24:
                    switch (msg.arg1) {
                        case 1:
                            // The chart is shown if any year has at least one value that is
                            // neither null nor "0". The first such year draws the whole map, all
                            // years included, and return leaves handleMessage at once, which skips
                            // the GONE below.
                            if (quarterData1 != null) {
                                for (String ss : quarterData1.keySet()) {
                                    boolean noData = true;
                                    for (String mm : quarterData1.get(ss)) {
                                        if (mm != null && !"0".equals(mm)) {
                                            noData = false;
                                            break;
                                        }
                                    }
                                    if (noData) continue;
                                    firstChart.setVisibility(View.VISIBLE);
                                    firstChart.evaluateJavascript("javascript:setOption("
                                            + buildBarChartOption(getString(2131886678), "bar",
                                            quarterLabels1, quarterData1)
                                            + ")", null);
                                    return false;
                                }
                            }
                            // Reached when quarterData1 is null after a failed reply, or when
                            // every value of every year is null or "0".
                            firstChart.setVisibility(View.GONE);
                            break;
                        case 2:
                            // Same check as case 1, using quarterData2 and secondChart.
                            if (quarterData2 != null) {
                                for (String ss : quarterData2.keySet()) {
                                    boolean noData = true;
                                    for (String mm : quarterData2.get(ss)) {
                                        if (mm != null && !"0".equals(mm)) {
                                            noData = false;
                                            break;
                                        }
                                    }
                                    if (noData) continue;
                                    secondChart.setVisibility(View.VISIBLE);
                                    secondChart.evaluateJavascript("javascript:setOption("
                                            + buildBarChartOption(getString(2131886517), "bar",
                                            quarterLabels2, quarterData2)
                                            + ")", null);
                                    return false;
                                }
                            }
                            // Reached when quarterData2 is null or holds only null and "0" values.
                            secondChart.setVisibility(View.GONE);
                            break;
                    }
                    break;
                case 25:
                    // refreshAllData sends this before it reloads, so old points disappear while
                    // the new requests run. It calls clear() in each page.
                    secondChart.evaluateJavascript("javascript:clear()", null);
                    firstChart.evaluateJavascript("javascript:clear()", null);
                    productionChart.evaluateJavascript("javascript:clear()", null);
                    break;
            }
            return false;
        }
    });

    /**
     * The arguments bundle is empty, and nothing in this class reads a key from it.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Resolves every view into the fields that the handler and listeners use. It runs from
     * onCreateView, so the views exist before onActivityCreated configures the tabs, charts and
     * list.
     */
    private void bindViews(View view) {
        refreshView = view.findViewById(2131362237);
        statsLayout = view.findViewById(2131362267);
        totalValue1 = view.findViewById(2131362268);
        yesterdayValue1 = view.findViewById(2131362265);
        firstChart = view.findViewById(2131362266);
        statsLabel = view.findViewById(2131362166);

        totalValue2 = view.findViewById(2131362165);
        yesterdayValue2 = view.findViewById(2131362148);
        secondChart = view.findViewById(2131362149);

        totalValue = view.findViewById(2131362172);
        totalUnit = view.findViewById(2131362173);
        yesterdayValue = view.findViewById(2131362167);
        yesterdayUnit = view.findViewById(2131362168);
        productionChart = view.findViewById(2131362169);

        tabView = view.findViewById(2131362171);

        totalValue3 = view.findViewById(2131362180);
        yesterdayValue3 = view.findViewById(2131362178);

        recyclerView = view.findViewById(2131362181);

        operationalReportButton = view.findViewById(2131362974);
        powerGenerationButton = view.findViewById(2131362170);
        operationalReportLink = view.findViewById(2131362179);

        // For the installer grade, the totals block and its caption are hidden, although
        // loadAllData still requests their data. getLastUser must be non-null at this point.
        if (UserGradeEnum.INSTALLER == InstallerUtils.getUserGrade(BaseApplication.getLastUser().getUserGrade(),
                BaseApplication.getLastUser().getRole())) {
            statsLayout.setVisibility(View.GONE);
            statsLabel.setVisibility(View.GONE);
        }

        refreshView.setBaseHeaderAdapter(new RefreshStateHolder(getContext()));
        // Pull-to-refresh requests today again with a type other than "init", so the reply runs
        // refreshAllData instead of loadAllData.
        refreshView.setOnHeaderRefreshListener(new RefreshDataListener() {

            @Override
            public void onRefreshData(UltimateRefreshView ultimateRefreshView, Map<String, Object> data) {
                loadInstallerToday("refresh");
            }
        });

        // One debounced listener serves both the button and the link. Each opens WebActivity with
        // the same "path" extra.
        DebouncedClickListener operationalReportListener = new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View view) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("path", "/Content/OperationalReport");
                startActivity(intent);
            }
        };
        operationalReportButton.setOnClickListener(operationalReportListener);
        operationalReportLink.setOnClickListener(operationalReportListener);
        // Opens WebActivity with a different path, through its own debounced listener.
        powerGenerationButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View view) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("path", "/Content/PowerGenerationReport");
                startActivity(intent);
            }
        });

    }

    // ================================================================================== api http

    /**
     * <p>managerReport</p>
     */
    private void loadDailyManagerReport(int type) {
        Map<String, String> params = new HashMap<>();

        // This is the only request that returns early when no user is stored. No request is made
        // then, so this call posts neither 20 nor 22.
        if (BaseApplication.getLastUser() == null) {
            return;
        }

        // queryType is the caller's 1 or 2, and the reply uses it to choose the firstChart or
        // secondChart fields. dataType is fixed at "3" in the daily, monthly and quarterly manager
        // requests.
        params.put("installerId", BaseApplication.getLastUser().getUser().getId());
        params.put("queryType", type + "");
        params.put("dataType", "3");

        RequesterHolder.getInstance().request(getActivity(),
                "https://app.api.installer-portal.example:9223/api-web/api/view/report/manage/getDailyManagerReportInLast30Days",
                params,
                new DefaultResponseCallback<BaseData<Map<String, List<String>>>>() {
                    @Override
                    public void onFinish(String errorMsg) {
                        super.onFinish(errorMsg);
                        // Posts 20 so a running pull-to-refresh ends after this request finishes.
                        handler.sendEmptyMessage(20);
                    }

                    @Override
                    public Type getEntityType() {
                        return new TypeToken<BaseData<Map<String, List<String>>>>() {
                        }.getType();
                    }

                    @Override
                    public void onSuccess(BaseData<Map<String, List<String>>> entity) {
                        // The previous points are cleared first. A failed reply then leaves
                        // nothing for message 22 to draw, so the chart is hidden.
                        switch (type) {
                            case 1:
                                firstDates = null;
                                firstValues = null;
                                break;
                            case 2:
                                secondDates = null;
                                secondValues = null;
                                break;
                        }
                        if (ResponseCodes.isSuccess(entity.getCode())) {
                            List<String> dates = entity.getData().get("date");
                            List<String> list = new ArrayList<>();
                            // Each date is a timestamp string parsed as a long and labelled
                            // month-day. Long.parseLong throws on a null or non-numeric entry.
                            for (String date : dates) {
                                list.add(InstallerUtils.formatTimestampGmt8(Long.parseLong(date), "MM-dd"));
                            }
                            switch (type) {
                                case 1:
                                    firstDates = list;
                                    firstValues = entity.getData().get("list");
                                    // If fewer than half of the daily values are non-zero, the
                                    // monthly report for the same type is requested and this reply
                                    // draws nothing. That reply may in turn fall back to quarterly
                                    // data. Example: 30 values with 14 non-zero give 14 < 15, so
                                    // monthly data is fetched.
                                    if (!hasNonZeroValues(firstValues)) {
                                        loadMonthlyManagerReport(type);
                                        return;
                                    }
                                    break;
                                case 2:
                                    secondDates = list;
                                    secondValues = entity.getData().get("list");
                                    if (!hasNonZeroValues(secondValues)) {
                                        loadMonthlyManagerReport(type);
                                        return;
                                    }
                                    break;
                            }
                        } else if (ResponseCodes.isSessionExpired(entity.getCode())) {
                            loadMonthlyManagerReport(type);
                            return;
                        }
                        // arg2 0 tells the handler the points are daily, so the default tooltip
                        // title is kept.
                        Message.obtain(handler, 22, type, 0).sendToTarget();
                    }
                });
    }

    /**
     * <p>deviceTotalManagerReport</p>
     */
    private void loadDeviceTotal() {
        Map<String, String> params = new HashMap<>();

        params.put("installerId", BaseApplication.getLastUser().getUser().getId());
        params.put("number", "2147483647");

        RequesterHolder.getInstance().request(getActivity(),
                "https://app.api.installer-portal.example:9223/api-web/api/view/report/manage/getDeviceTotalManagerReport",
                params,
                new DefaultResponseCallback<BaseData<Map<String, Object>>>() {
                    @Override
                    public void onFinish(String errorMsg) {
                        super.onFinish(errorMsg);
                        handler.sendEmptyMessage(20);
                    }

                    @Override
                    public Type getEntityType() {
                        return new TypeToken<BaseData<Map<String, Object>>>() {
                        }.getType();
                    }

                    @Override
                    public void onSuccess(BaseData<Map<String, Object>> entity) {
                        if (ResponseCodes.isSuccess(entity.getCode())) {
                            Map<String, Object> data = entity.getData();
                            // typeList names the keys of data to read. Each named entry is cast to
                            // a string map, and its "total" value is read.
                            List<String> typeList = (List<String>) data.get("typeList");
                            // The list is cleared only after a success code, so a failed reply
                            // keeps the earlier rows.
                            deviceList.clear();
                            for (String type : typeList) {
                                if (type != null) {
                                    Map<String, String> item = (Map<String, String>) data.get(type);
                                    // The "total" entry, matched ignoring case, becomes the
                                    // progress maximum and is not listed. Types with a null or "0"
                                    // total are left out. Example: typeList [A, total, B] with
                                    // totals 5, 20 and 0 lists only A, whose bar shows 5 of 20.
                                    if ("total".equalsIgnoreCase(type)) {
                                        totalSummary = item;
                                    } else if (item.get("total") != null && !"0".equals(item.get("total"))) {
                                        // The type name is written into the reply's own map under
                                        // "name", and bindItem shows it as the row title.
                                        item.put("name", type);
                                        deviceList.add(item);
                                    }
                                }
                            }
                            handler.sendEmptyMessage(21);
                        }
                    }
                });
    }

    /**
     * <p>endUserDailyProductionReport</p>
     */
    private void loadEndUserDaily() {

        String start, end;
        try {
            // The window runs from 30 days before today through yesterday and is formatted as
            // yyyyMMdd in the current time zone. If today parses to T, start is T minus
            // 2,592,000,000 ms and end is T minus 86,400,000 ms. The L suffix matters because 30 *
            // 86400000 exceeds Integer.MAX_VALUE (2,147,483,647) and would overflow as int
            // arithmetic.
            start = InstallerUtils.formatTimestampInZone(InstallerUtils.parseDate(today, 0).getTime() - 30 * 86400000L, "yyyyMMdd", InstallerUtils.getCurrentTimeZone());
            end = InstallerUtils.formatTimestampInZone(InstallerUtils.parseDate(today, 0).getTime() - 86400000, "yyyyMMdd", InstallerUtils.getCurrentTimeZone());
        } catch (ParseException e) {
            // An unparseable today ends the method before the tab bar is locked, so the tabs stay
            // selectable.
            e.printStackTrace();
            return;
        }

        Map<String, String> params = new HashMap<>();

        params.put("installerId", BaseApplication.getLastUser().getUser().getId());
        // Both ids are the logged-in user's id.
        params.put("operateId", BaseApplication.getLastUser().getUser().getId());
        params.put("start", start);
        params.put("end", end);

        // Locks the tab bar until this request's onFinish unlocks it.
        tabView.setCanChoose(false);

        RequesterHolder.getInstance().request(getActivity(),
                "https://app.api.installer-portal.example:9223/api-web/api/view/report/production/getEndUserDailyProductionInPeriodReport",
                params,
                new DefaultResponseCallback<BaseData<TimeAndDataList>>() {
                    @Override
                    public void onFinish(String errorMsg) {
                        super.onFinish(errorMsg);
                        handler.sendEmptyMessage(20);
                        tabView.setCanChoose(true);
                    }

                    @Override
                    public Type getEntityType() {
                        return new TypeToken<BaseData<TimeAndDataList>>() {
                        }.getType();
                    }

                    @Override
                    public void onSuccess(BaseData<TimeAndDataList> entity) {
                        // Reset first, so a failure code reaches message 22 with null lists and
                        // the page shows its no-data message.
                        productionDates = null;
                        productionValues = null;
                        if (ResponseCodes.isSuccess(entity.getCode())) {
                            List<Double> dates = entity.getData().getDate();
                            List<String> list = new ArrayList<>();
                            for (Double date : dates) {
                                // Dates arrive as doubles, are truncated to long timestamps, and
                                // are labelled by day of the month only.
                                list.add(InstallerUtils.formatTimestampGmt8(date.longValue(), "dd"));
                            }
                            List<String> values = entity.getData().getList();
                            List<String> mList = new ArrayList<>();
                            for (String value : values) {
                                // Null values become "0". Other values go through
                                // formatNumberString with 2 as its second argument.
                                mList.add(value != null ? InstallerUtils.formatNumberString(value, 2) : "0");
                            }
                            productionDates = list;
                            productionValues = mList;
                        }

                        // Posted after both success and failure codes. arg1 10 selects
                        // productionChart.
                        Message.obtain(handler, 22, 10, 0).sendToTarget();
                    }
                });
    }

    /**
     * <p>endUserMonthlyProductionReport</p>
     */
    private void loadEndUserMonthly() {

        String start, end;
        try {
            // Monthly window, as yyyyMM: from the month of today minus 320 days to the month of
            // yesterday. 320 * 86400000L is 27,648,000,000 ms, which is also beyond int range, so
            // the long literal is needed.
            start = InstallerUtils.formatTimestampInZone(InstallerUtils.parseDate(today, 0).getTime() - 320 * 86400000L, "yyyyMM", InstallerUtils.getCurrentTimeZone());
            end = InstallerUtils.formatTimestampInZone(InstallerUtils.parseDate(today, 0).getTime() - 86400000, "yyyyMM", InstallerUtils.getCurrentTimeZone());
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }

        Map<String, String> params = new HashMap<>();

        params.put("installerId", BaseApplication.getLastUser().getUser().getId());
        params.put("operateId", BaseApplication.getLastUser().getUser().getId());
        params.put("start", start);
        params.put("end", end);

        tabView.setCanChoose(false);

        RequesterHolder.getInstance().request(getActivity(),
                "https://app.api.installer-portal.example:9223/api-web/api/view/report/production/getEndUserMonthlyProductionInPeriodReport",
                params,
                new DefaultResponseCallback<BaseData<TimeAndDataList>>() {
                    @Override
                    public void onFinish(String errorMsg) {
                        super.onFinish(errorMsg);
                        handler.sendEmptyMessage(20);
                        tabView.setCanChoose(true);
                    }

                    @Override
                    public Type getEntityType() {
                        return new TypeToken<BaseData<TimeAndDataList>>() {
                        }.getType();
                    }

                    @Override
                    public void onSuccess(BaseData<TimeAndDataList> entity) {
                        productionDates = null;
                        productionValues = null;
                        if (ResponseCodes.isSuccess(entity.getCode())) {
                            List<Double> dates = entity.getData().getDate();
                            productionDates = new ArrayList<>();
                            for (double date : dates) {
                                // Each timestamp is labelled by its month number only.
                                productionDates.add(InstallerUtils.formatTimestampGmt8((long) date, "MM"));
                            }
                            List<String> values = entity.getData().getList();
                            productionValues = new ArrayList<>();
                            for (String value : values) {
                                productionValues.add(InstallerUtils.formatNumberString(value, 2));
                            }
                        }

                        Message.obtain(handler, 22, 10, 0).sendToTarget();
                    }
                });
    }

    /**
     * <p>totalProductionReport</p>
     */
    private void loadTotalProduction() {
        Map<String, String> params = new HashMap<>();

        params.put("installerId", BaseApplication.getLastUser().getUser().getId());
        params.put("operateId", BaseApplication.getLastUser().getUser().getId());

        RequesterHolder.getInstance().request(getActivity(),
                "https://app.api.installer-portal.example:9223/api-web/api/view/report/production/getEndUserTotalProductionReport",
                params,
                new DefaultResponseCallback<BaseData<Map<String, String>>>() {
                    @Override
                    public void onFinish(String errorMsg) {
                        super.onFinish(errorMsg);
                        handler.sendEmptyMessage(20);
                    }

                    @Override
                    public Class getEntityClass() {
                        // Because of erasure this is simply BaseData.class and carries no type
                        // arguments, unlike the TypeToken types the other requests return from
                        // getEntityType.
                        return new BaseData<Map<String, String>>().getClass();
                    }

                    @Override
                    public void onSuccess(BaseData<Map<String, String>> entity) {

                        // The message is sent even after a failure code, with no data. The
                        // handler's null-total branch then hides the production area.
                        Message message = Message.obtain();
                        message.what = 11;
                        message.arg1 = 10;
                        if (ResponseCodes.isSuccess(entity.getCode())) {
                            Map<String, String> data = entity.getData();
                            Bundle bundle = new Bundle();
                            bundle.putString("total", data.get("total"));
                            // The reply's "yesterday" value is stored under "yesterdayAdd", the
                            // key that message 11 reads for every total.
                            bundle.putString("yesterdayAdd", data.get("yesterday"));
                            message.setData(bundle);
                        }
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * <p>installerToday</p>
     */
    private void loadInstallerToday(String type) {
        Map<String, String> params = new HashMap<>();

        params.put("installerId", BaseApplication.getLastUser().getUser().getId());

        RequesterHolder.getInstance().request(getActivity(),
                "https://app.api.installer-portal.example:9223/api-web/api/view/registration/installer/getInstallerToday",
                params,
                new DefaultResponseCallback<BaseData<Map<String, String>>>() {
                    @Override
                    public void onFinish(String errorMsg) {
                        super.onFinish(errorMsg);
                        handler.sendEmptyMessage(20);
                    }

                    @Override
                    public Type getEntityType() {
                        return new TypeToken<BaseData<Map<String, String>>>() {
                        }.getType();
                    }

                    @Override
                    public void onSuccess(BaseData<Map<String, String>> entity) {
                        if (ResponseCodes.isSuccess(entity.getCode())) {
                            Map<String, String> data = entity.getData();
                            // today is stored before any dependent request starts, because the
                            // production and monthly requests read it.
                            today = data.get("today");
                            // Message 0 reloads the chart pages. Their onPageFinished handlers
                            // then request the daily manager reports and tab data, separately from
                            // the loads below.
                            handler.sendEmptyMessage(0);
                            // "init" comes from onActivityCreated and loads only the totals and
                            // the device list. Any other type, such as the refresh listener's
                            // "refresh", also clears the charts and requests the chart data again.
                            if ("init".equalsIgnoreCase(type)) {
                                loadAllData();
                            } else {
                                refreshAllData();
                            }
                        } else {
                            handler.sendEmptyMessage(300);
                        }
                    }
                });
    }

    /**
     * <p>monthlyManagerReport</p>
     */
    private void loadMonthlyManagerReport(int type) {
        Map<String, String> params = new HashMap<>();

        params.put("installerId", BaseApplication.getLastUser().getUser().getId());
        params.put("queryType", type + "");
        params.put("dataType", "3");
        // The year is the first four characters of today, so this throws if today is null or
        // shorter than four characters.
        params.put("year", today.substring(0, 4));

        RequesterHolder.getInstance().request(getActivity(),
                "https://app.api.installer-portal.example:9223/api-web/api/view/report/manage/getMonthlyManagerReportInYear",
                params,
                new DefaultResponseCallback<BaseData<Map<String, List<String>>>>() {
                    @Override
                    public void onFinish(String errorMsg) {
                        super.onFinish(errorMsg);
                        handler.sendEmptyMessage(20);
                    }

                    @Override
                    public Type getEntityType() {
                        return new TypeToken<BaseData<Map<String, List<String>>>>() {
                        }.getType();
                    }

                    @Override
                    public void onSuccess(BaseData<Map<String, List<String>>> entity) {
                        // Same reset as the daily request, so a failed reply hides the chart.
                        switch (type) {
                            case 1:
                                firstDates = null;
                                firstValues = null;
                                break;
                            case 2:
                                secondDates = null;
                                secondValues = null;
                                break;
                        }
                        if (ResponseCodes.isSuccess(entity.getCode())) {
                            List<String> months = entity.getData().get("month");
                            List<String> list = new ArrayList<>();
                            for (String month : months) {
                                // Month entries are timestamp strings, labelled with the month
                                // number.
                                list.add(InstallerUtils.formatTimestampGmt8(Long.parseLong(month), "MM"));
                            }
                            switch (type) {
                                case 1:
                                    firstDates = list;
                                    firstValues = entity.getData().get("list");
                                    // If fewer than half of the monthly values are non-zero, the
                                    // all-time quarterly report is tried instead. Example: 12
                                    // months with 5 non-zero give 5 < 6.
                                    if (!hasNonZeroValues(firstValues)) {
                                        loadQuarterlyManagerReport(type);
                                        return;
                                    }
                                    break;
                                case 2:
                                    secondDates = list;
                                    secondValues = entity.getData().get("list");
                                    if (!hasNonZeroValues(secondValues)) {
                                        loadQuarterlyManagerReport(type);
                                        return;
                                    }
                                    break;
                            }
                        } else if (ResponseCodes.isSessionExpired(entity.getCode())) {
                            loadQuarterlyManagerReport(type);
                            return;
                        }
                        // arg2 1 marks monthly data, so message 22 uses the alternate tooltip
                        // title.
                        Message.obtain(handler, 22, type, 1).sendToTarget();
                    }
                });
    }

    /**
     * <p>quarterlyManagerReport in all time</p>
     */
    private void loadQuarterlyManagerReport(int type) {
        Map<String, String> params = new HashMap<>();

        params.put("installerId", BaseApplication.getLastUser().getUser().getId());
        params.put("queryType", type + "");
        params.put("dataType", "3");

        RequesterHolder.getInstance().request(getActivity(),
                "https://app.api.installer-portal.example:9223/api-web/api/view/report/manage/getQuarterlyManagerReportInAll",
                params,
                new DefaultResponseCallback<BaseData<Map<String, List<Map<String, String>>>>>() {
                    @Override
                    public void onFinish(String errorMsg) {
                        super.onFinish(errorMsg);
                        handler.sendEmptyMessage(20);
                    }

                    @Override
                    public Class<BaseData<Map<String, List<Map<String, String>>>>> getEntityClass() {
                        // At runtime this is BaseData.class, because getClass drops the type
                        // arguments.
                        return (Class<BaseData<Map<String, List<Map<String, String>>>>>) (Class)
                                new BaseData<Map<String, List<Map<String, String>>>>().getClass();
                    }

                    @Override
                    public void onSuccess(BaseData<Map<String, List<Map<String, String>>>> entity) {
                        // Cleared first, so a failure code leads message 24 to hide the chart.
                        switch (type) {
                            case 1:
                                quarterLabels1 = null;
                                quarterData1 = null;
                                break;
                            case 2:
                                quarterLabels2 = null;
                                quarterData2 = null;
                                break;
                        }
                        if (ResponseCodes.isSuccess(entity.getCode())) {
                            List<Map<String, String>> list = entity.getData().get("list");
                            List<String> labels = new ArrayList<>();
                            // Four quarter captions from string resources, one for each value in a
                            // year's list.
                            labels.add(getString(2131887262));
                            labels.add(getString(2131887265));
                            labels.add(getString(2131887268));
                            labels.add(getString(2131887263));
                            LinkedHashMap<String, List<String>> series = new LinkedHashMap<>();
                            for (Map<String, String> item : list) {
                                // Each reply item becomes one series keyed by its year, holding
                                // quarter1 to quarter4 in order. A missing quarter is stored as
                                // null. A repeated year replaces the earlier values but keeps its
                                // first position in the LinkedHashMap.
                                String key = item.get("year");
                                series.put(key, new ArrayList<>());
                                series.get(key).add(item.get("quarter1"));
                                series.get(key).add(item.get("quarter2"));
                                series.get(key).add(item.get("quarter3"));
                                series.get(key).add(item.get("quarter4"));
                            }
                            switch (type) {
                                case 1:
                                    quarterLabels1 = labels;
                                    quarterData1 = series;
                                    break;
                                case 2:
                                    quarterLabels2 = labels;
                                    quarterData2 = series;
                                    break;
                            }
                        }
                        // Posted for any reply code. Message 24 hides the chart when the data is
                        // null or holds no non-zero value.
                        Message.obtain(handler, 24, type, 0).sendToTarget();
                    }
                });
    }

    /**
     * <p>totalManagerReport</p>
     */
    private void loadTotalManagerReport(int type) {
        Map<String, String> params = new HashMap<>();

        params.put("installerId", BaseApplication.getLastUser().getUser().getId());
        params.put("queryType", type + "");

        RequesterHolder.getInstance().request(getActivity(),
                "https://app.api.installer-portal.example:9223/api-web/api/view/report/manage/getTotalManagerReport",
                params,
                new DefaultResponseCallback<BaseData<Map<String, String>>>() {
                    @Override
                    public void onFinish(String errorMsg) {
                        super.onFinish(errorMsg);
                        handler.sendEmptyMessage(20);
                    }

                    @Override
                    public Class getEntityClass() {
                        return new BaseData<Map<String, String>>().getClass();
                    }

                    @Override
                    public void onSuccess(BaseData<Map<String, String>> entity) {
                        // Unlike loadTotalProduction, nothing is posted after a failure code, so
                        // the earlier figures stay on screen.
                        if (ResponseCodes.isSuccess(entity.getCode())) {
                            Map<String, String> data = entity.getData();
                            Message message = Message.obtain();
                            message.what = 11;
                            // arg1 carries queryType 1, 2 or 3, so message 11 writes to the
                            // matching pair of views.
                            message.arg1 = type;
                            Bundle bundle = new Bundle();
                            bundle.putString("total", data.get("total"));
                            bundle.putString("yesterdayAdd", data.get("yesterdayAdd"));
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    }
                });
    }

    /**
     * Starts the three manager totals, the production total and the device list. It does not
     * request chart data, which is loaded from the pages' onPageFinished handlers and from
     * refreshAllData.
     */
    private void loadAllData() {
        loadTotalManagerReport(1);
        loadTotalManagerReport(2);
        loadTotalProduction();
        loadTotalManagerReport(3);

        loadDeviceTotal();
    }

    /**
     * Clears the charts first, then reloads the totals and the device list, and requests both
     * daily manager reports and the selected tab's production data again.
     */
    private void refreshAllData() {
        handler.sendEmptyMessage(25);
        loadAllData();
        loadDailyManagerReport(1);
        loadDailyManagerReport(2);
        loadTabData();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        BaseApplication.getLanguage();

        String grade = "" + BaseApplication.getLastUser().getUserGrade();

        // Insertion order sets the tab order. The caption that loadTabData maps to the daily
        // request comes first and becomes currentTab, so the first production load is daily.
        tabTitles.add(getString(2131886848));
        tabTitles.add(getString(2131887346));
        currentTab = tabTitles.get(0);

        TabView.TabAdapter<String> tabAdapter = new TabView.TabAdapter<String>() {
            @Override
            public View createView(String item) {
                // Each tab view is inflated from a layout resource and given its caption. Only the
                // first caption is drawn selected, which matches the initial currentTab.
                View view = View.inflate(getActivity(), 2131558681, null);
                ((AppCompatTextView) view.findViewById(2131362759)).setText(item);
                if (item.equals(tabTitles.get(0))) {
                    view.setSelected(true);
                    ((TextView) view.findViewById(2131362759)).setTextColor(getActivity().getColor(2131099735));
                }
                return view;
            }

            @Override
            public void onItemSelected(List<View> views, View view, String item) {
                // currentTab is updated before loadTabData, so both the request and message 22 see
                // the new tab.
                currentTab = item;
                for (View vv : views) {
                    vv.setSelected(false);
                    ((TextView) vv.findViewById(2131362759)).setTextColor(getActivity().getColor(2131099804));
                }
                view.setSelected(true);
                ((TextView) view.findViewById(2131362759)).setTextColor(getActivity().getColor(2131099735));

                // showLoading runs in the page before the new request starts.
                productionChart.evaluateJavascript("javascript:showLoading()", null);

                loadTabData();
            }
        };
        tabAdapter.setItems(tabTitles);
        tabView.setAdapter(tabAdapter);

        // Each chart's data requests start when its page finishes loading, because setOption,
        // clear, showMessage and showLoading are defined by that page's script. Message 0 is what
        // triggers these page loads.
        secondChart.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                loadDailyManagerReport(2);
            }
        });
        productionChart.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                loadTabData();
            }
        });
        firstChart.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                loadDailyManagerReport(1);
            }
        });

        deviceAdapter = new BaseListAdapter<Map<String, String>>(getActivity()) {
            @Override
            public int getLayoutId(int viewType) {
                return 2131558700;
            }

            @Override
            protected void bindItem(View view, Map<String, String> item, int position) {
                TextView textView = view.findViewById(R.id.title);
                textView.setText(item.get("name"));

                textView = view.findViewById(2131362484);
                // The row total shows number and unit from formatNumberWithUnits joined together,
                // as message 11 does for the manager totals.
                List<String> formatted = InstallerUtils.formatNumberWithUnits(item.get("total"), 11);
                textView.setText(formatted.get(0) + formatted.get(1));
                ProgressBar progressBar = view.findViewById(2131362594);
                // The bar's maximum is the "total" entry's total and its progress is the row's
                // total, both read with Integer.parseInt. They must therefore be plain integer
                // strings, and totalSummary must already be set by loadDeviceTotal.
                progressBar.setMax(totalSummary.get("total") == null ? 0 : Integer.parseInt(totalSummary.get("total")));
                progressBar.setProgress(item.get("total") == null ? 0 : Integer.parseInt(item.get("total")));
            }
        };
        deviceAdapter.setItems(deviceList);
        recyclerView.setAdapter(deviceAdapter);
        // canScrollVertically returns false, so the RecyclerView never scrolls vertically on its
        // own.
        LinearLayoutManager layout = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layout);

        // Starts the load chain: today first, then message 0 and the totals from its reply.
        loadInstallerToday("init");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews runs here, so every view field is set before onActivityCreated uses them.
        View view = inflater.inflate(2131558543, null);
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks cover the case where onCreateView never ran. release is called on each
        // custom WebView.
        if (secondChart != null) secondChart.release();
        if (productionChart != null) productionChart.release();
        if (firstChart != null) firstChart.release();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible again, the hosting activity is cast to MainActivity,
        // so this fragment must be hosted by that activity.
        if (!hidden) {
            ((MainActivity) getActivity()).updateInstallerName(false, "");
        }
    }
}
