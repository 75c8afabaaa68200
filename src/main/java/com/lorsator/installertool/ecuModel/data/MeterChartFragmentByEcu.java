/*
 * Shows an ECU's meter readings as a chart: a spline of three-phase power for one day, or columns
 * of energy per day or month over a period. Tab taps, the day arrows, the date picker,
 * pull-to-refresh and the first entering animation all call requestData. requestData sends a
 * numbered copy of the request to a worker thread, and the worker posts the loader's result back
 * to the handler. The handler keeps only the reply whose number matches requestCount. It then
 * calls updatePowerChart or updateColumnChart, which replace the categories and series fields,
 * rebuild the chart model from them and redraw it, or show the empty tip instead.
 */
package com.lorsator.installertool.ecuModel.data;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.AAChartCoreLib.AAChartCreator.AAChartView;
import com.lorsator.installertool.ecuModel.AAChartCoreLib.AAChartCreator.AAChartModel;
import com.lorsator.installertool.ecuModel.AAChartCoreLib.AAChartCreator.AASeriesElement;
import com.lorsator.installertool.ecuModel.chart.tools.GradientUtils;
import com.lorsator.installertool.ecuModel.base.BaseFragmentByEcu;
import com.lorsator.installertool.ecuModel.base.EcuDataLoader;
import com.lorsator.installertool.ecuModel.base.DateUtils;
import com.lorsator.installertool.ecuModel.base.DataUtils;
import com.lorsator.installertool.ecuModel.myView.MySkinTabLayout;
import com.lorsator.installertool.util.InstallerUtils;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.header.MaterialHeader;
import skin.support.content.res.SkinCompatResources;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The loading dialog, its dismissal and the toasts used below come from BaseFragmentByEcu.
 */
public class MeterChartFragmentByEcu extends BaseFragmentByEcu {
    /**
     * Bundle key that newInstance stores its single argument under.
     */
    private static final java.lang.String JobDataMap = "param";
    /**
     * X-axis labels read by buildChartModel. The 300 empty slots are only used for the first draw,
     * and every chart update replaces the array with one sized to the rows.
     */
    private String[] categories = new String[300];
    private AAChartModel chartModel;
    /**
     * Series read by buildChartModel. Its six empty slots are replaced by two, three or nine
     * elements once a reply arrives.
     */
    private AASeriesElement[] series = new AASeriesElement[6];
    private AAChartView chartView;
    private LinearLayout selectDateLL;
    private ImageButton selectDateBeforeImageButton;
    private TextView selectDateTv;
    private ImageButton selectDateNextImageButton;
    private MySkinTabLayout toolbar;
    private MySkinTabLayout toolbar2;
    private RefreshLayout refreshLayout;
    /**
     * "0" selects the spline power chart and Command "1"; any other value, set to "1" by the first
     * tab row, selects the column energy chart and Command "2".
     */
    private String viewMode = "0";
    private String dateString = "";
    /**
     * Sent with the request only when viewMode is not "0". The value "yearly" also switches the
     * column labels and placeholders to year-month.
     */
    private String period = "weekly";
    /**
     * Set by the second tab row to "0", "1" or "2". The rest of this class does not read it.
     */
    private String periodIndex;
    private List<Map<String, String>> dataList = new ArrayList<>();
    private Map<String, Object> arguments = new HashMap<>();
    /**
     * Incremented once per requestData. The handler draws a reply only when its arg1 equals the
     * current value, so a slower, older reply is dropped.
     */
    private int requestCount = 0;
    /**
     * Set to the moment the view is created and not moved afterwards. It marks the latest
     * selectable day and sets the picker's upper bound.
     */
    private Calendar selectDate;
    /**
     * Guards onCreateAnimation so that an entering animation requests data once. Any other call
     * resets it.
     */
    private boolean isInit = false;
    private String axesTextColor = "#000000";
    private TextView emptyTip;

    /**
     * Each arrow moves dateString one day with shiftDate and shows it. It then re-checks whether
     * the next arrow may stay enabled and reloads. The date row opens the picker instead.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.selectDateBefore) {
                String tomStr = shiftDate(dateString, -1);
                selectDateTv.setText(tomStr);
                dateString = tomStr;
                updateNextButtonState();
                requestData();
            } else if (v.getId() == R.id.selectDateNext) {
                String tomStr = shiftDate(dateString, 1);
                selectDateTv.setText(tomStr);
                dateString = tomStr;
                updateNextButtonState();
                requestData();
            } else if (v.getId() == R.id.selectDateLL) {
                showDatePicker();
            }
        }
    };
    /**
     * Created in a field initializer, so it posts to the Looper of the thread that constructs the
     * fragment. Chart and view updates therefore run there, not on the worker thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // The Bundle is fetched and not used. The result comes as the message's obj, and only
            // the reply to the latest request is drawn.
            msg.getData();
            // A reply that arrives after the fragment is detached is ignored, because getResources
            // and the views are no longer usable.
            if (!isAdded()) return false;
            // Only what 0 is ever sent. For example, a reply tagged 3 that arrives after a fourth
            // request has started is skipped here.
            if (msg.what == 0 && msg.arg1 == requestCount) {
                dataList = (List<Map<String, String>>) msg.obj;
                // With no rows, the update methods are called with false, which shows the empty
                // tip and zeroed placeholders rather than a chart.
                if (dataList == null || dataList.isEmpty()) {
                    if (viewMode.equals("0"))
                        updatePowerChart(false);
                    else
                        updateColumnChart(false);
                    showToast(getResources().getString(R.string.no_data));
                } else {
                    // The first row's emptyData decides the case. If it is missing or "1", the
                    // rows are drawn by passing true, and no error toast follows.
                    if (dataList.get(0).get("emptyData") == null || "1".equals(dataList.get(0).get("emptyData"))) {
                        if (viewMode.equals("0"))
                            updatePowerChart(true);
                        else
                            updateColumnChart(true);
                        return false;
                    }
                    // Any other emptyData value falls back to the empty tip. An "error" code other
                    // than "0" in the first row then picks the toast: "2" shows the
                    // invation_failed text, and every other value shows no_data.
                    if (viewMode.equals("0"))
                        updatePowerChart(false);
                    else
                        updateColumnChart(false);
                    if (dataList.get(0).get("error") != null) {
                        if (!"0".equals(dataList.get(0).get("error"))) {
                            if ("2".equals(dataList.get(0).get("error"))) {
                                showToast(getResources().getString(R.string.invation_failed));
                            } else {
                                showToast(getResources().getString(R.string.no_data));
                            }
                        }
                    }
                }
            }
            return false;
        }
    });

    public MeterChartFragmentByEcu() {

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param Parameter 1.
     * @return A new instance of fragment MeterChartFragmentByEcu.
     */
    public static MeterChartFragmentByEcu newInstance(String param) {
        MeterChartFragmentByEcu fragment = new MeterChartFragmentByEcu();
        Bundle args = new Bundle();
        args.putString(JobDataMap, param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(JobDataMap);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued worker replies so the handler does not run them after destroy. The isAdded
        // check covers any reply that is still in flight.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_meter_chart, container, false);
        initViews(view);
        return view;
    }

    /**
     * Binds the views and starts on today's date. It wires the arrows, tabs and pull-to-refresh,
     * then draws the initial empty chart. No data is requested here; the first request comes from
     * onCreateAnimation or a user action.
     */
    private void initViews(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        toolbar2 = view.findViewById(R.id.toolbar2);
        LinearLayout weekAndMonth = view.findViewById(R.id.week_and_month);
        LinearLayout chartLayout = view.findViewById(R.id.chart_layout);
        selectDateBeforeImageButton = view.findViewById(R.id.selectDateBefore);
        selectDateLL = view.findViewById(R.id.selectDateLL);
        selectDateTv = view.findViewById(R.id.selectDateTV);
        selectDateNextImageButton = view.findViewById(R.id.selectDateNext);
        chartView = view.findViewById(R.id.chartView);
        emptyTip = view.findViewById(R.id.emptyTip);
        selectDate = Calendar.getInstance();
        refreshLayout = view.findViewById(R.id.refresh_layout);
        dateString = DateUtils.formatCalendar(selectDate, "yyyy-MM-dd");
        selectDateTv.setText(dateString);
        // Today is the latest selectable day, so the next arrow starts disabled.
        // updateNextButtonState enables it once an earlier day is chosen.
        selectDateNextImageButton.setEnabled(false);
        selectDateBeforeImageButton.setOnClickListener(onClickListener);
        selectDateLL.setOnClickListener(onClickListener);
        selectDateNextImageButton.setOnClickListener(onClickListener);
        initTabs();
        initRefresh();
        // On the first view creation chartModel is still null, so this returns at once. When the
        // view is recreated for the same fragment, the existing model is rebuilt and pushed to the
        // new chart view.
        refreshChart();
        // The first model is built from the initial empty categories and series arrays in the
        // default spline mode.
        buildChartModel(viewMode);
        chartView.setIsClearBackgroundColor(true);
        chartView.aa_drawChartWithChartModel(chartModel);
    }

    private void initRefresh() {
        refreshLayout.setRefreshHeader(new MaterialHeader(getContext()));
        // Only pull-down refresh is used. The update methods end the refresh animation once a
        // matching reply is handled.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                requestData();
            }
        });
    }


    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // The first entering animation loads data. Any exit, or a repeated enter, clears isInit,
        // so the next enter loads again.
        if (enter && !isInit) {
            isInit = true;
            requestData();
        } else {
            isInit = false;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    private void initTabs() {
        List<String> item = new ArrayList<String>();
        item.add(getResources().getString(R.string.active_power));
        item.add(getResources().getString(R.string.day));
        item.add(getResources().getString(R.string.week));
        item.add(getResources().getString(R.string.month));

        List<String> item2 = new ArrayList<String>();
        item2.add(getResources().getString(R.string.day));
        item2.add(getResources().getString(R.string.week));
        item2.add(getResources().getString(R.string.month));

        int mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        // The slider spans the screen width less twice the converted 20 dp margin. The second row
        // below uses 6 dp.
        int mSliderWidth = mScreenWidth - (InstallerUtils.dpToPx(getContext(), 20.0f) * 2);
        int mTabTextSelectedColor = R.color.Accent_Orange;
        int mTabTextNormalColor = R.color.Neutral_20;
        toolbar.setTabData(item, mSliderWidth, mTabTextSelectedColor, mTabTextNormalColor);
        toolbar.setTabOnClickListener(new MySkinTabLayout.OnTabClickListener() {
            @Override
            public void onTabClick(int position, View view) {
                // Tab 0 switches to the power chart and keeps the current period. Tabs 1 to 3,
                // labelled day, week and month, switch to columns with period "weekly", "monthly"
                // and "yearly" respectively. Every tap reloads, even a tap on an unknown position.
                switch (position) {
                    case 0:
                        viewMode = "0";
                        break;
                    case 1:
                        viewMode = "1";
                        period = "weekly";
                        break;
                    case 2:
                        viewMode = "1";
                        period = "monthly";
                        break;
                    case 3:
                        viewMode = "1";
                        period = "yearly";
                        break;
                    default:
                        break;
                }
                requestData();
            }
        });

        int mScreenWidth2 = getResources().getDisplayMetrics().widthPixels;
        int mSliderWidth2 = mScreenWidth2 - (InstallerUtils.dpToPx(getContext(), 6.0f) * 2);
        int mTabTextSelectedColor2 = R.color.Accent_Orange;
        int mTabTextNormalColor2 = R.color.Neutral_20;
        int[] mInterpolatorColor = {R.color.Solid_White, R.color.Solid_White, R.color.Neutral_10};
        // The second row uses a full-width indicator whose colours come from the three resource
        // ids above.
        toolbar2.setIndicatorStyle(mInterpolatorColor, "FULL");
        toolbar2.setTabData(item2, mSliderWidth2, mTabTextSelectedColor2, mTabTextNormalColor2);
        toolbar2.setTabOnClickListener(new MySkinTabLayout.OnTabClickListener() {
            @Override
            public void onTabClick(int position, View view) {
                // Changes period and periodIndex but leaves viewMode unchanged. In power mode the
                // new period is therefore not sent, because requestData adds it only for column
                // mode.
                switch (position) {
                    case 0:
                        periodIndex = "0";
                        period = "weekly";
                        break;
                    case 1:
                        periodIndex = "1";
                        period = "monthly";
                        break;
                    case 2:
                        periodIndex = "2";
                        period = "yearly";
                        break;
                    default:
                        break;
                }
                requestData();
            }
        });
    }

    /**
     * Replaces chartModel with a new model built from the current categories and series fields. It
     * must run after those fields are refilled, or the chart shows the previous data.
     */
    private void buildChartModel(String viewMode) {
        Boolean mCrosshairs = false;
        Float mMarkerRadius = 0f;//不显示连接点
        String[] mColorsTheme = {"#32d15a", "#ff8200", "#63d2ff", "#0883ff", "#b46445", "#be5af2", "#c6c6cc", "#5e5ce6", "#ff375f"};
        String[] mColorsThemeC = {"#32d15a", "#0883ff", "#c6c6cc"};
        String arr = "#22A9CB";
        String arrTo = "#17CD52";

        // Mode "0" draws splines with a nine-colour theme, one colour per phase series. Other
        // modes draw rounded, unstacked columns with a three-colour theme that matches the three
        // energy series.
        if ("0".equals(viewMode)) {
            chartModel = new AAChartModel()
                    .title("")
                    .subtitle("")
                    .yAxisGridLineWidth(0F)//X轴和Y轴是否有网格线
                    .xAxisGridLineWidth(0F)//X轴和Y轴是否有网格线
                    .yAxisTitle("")//Y轴标题
                    .tooltipValueSuffix("kWh")
                    .axesTextColor(axesTextColor)
                    .chartType("spline")//设置图表的类形
                    .categories(categories)
                    .dataLabelsEnabled(mCrosshairs)//是否显示数值
                    .legendEnabled(true)//设置是否展示图表的底部按钮
                    .markerRadius(mMarkerRadius)//折线连接点半径长度
                    .markerSymbol("circle")//折线连接点样式
                    .colorsTheme(mColorsTheme)
                    .gradientColorEnable(true)
                    .backgroundColor(R.color.Solid_White)
                    .series(series);
        } else {
            GradientUtils.linearGradient(arr, arrTo);
            chartModel = new AAChartModel()
                    .title("")
                    .subtitle("")
                    .axesTextColor(axesTextColor)
                    .yAxisGridLineWidth(0F)//X轴和Y轴是否有网格线
                    .xAxisGridLineWidth(0F)//X轴和Y轴是否有网格线
                    .yAxisTitle("")//Y轴标题
                    .tooltipValueSuffix("kWh")
                    .chartType("column")//设置图表的类形
                    .borderRadius(10f)
                    .categories(categories)
                    .dataLabelsEnabled(mCrosshairs)//是否显示数值
                    .legendEnabled(true)//设置是否展示图表的底部按钮
                    .markerRadius(mMarkerRadius)//折线连接点半径长度
                    .markerSymbol("circle")//折线连接点样式
                    .colorsTheme(mColorsThemeC)
                    .gradientColorEnable(true)
                    .backgroundColor(R.color.Solid_White)
                    .series(series)
                    .stacking(null);
        }

    }

    @NonNull
    public void refreshChart() {
        // Returns until initViews or an update has built a first model, so it cannot redraw a
        // chart that was never drawn.
        if (chartModel == null)
            return;
        buildChartModel(viewMode);
        chartView.aa_refreshChartWithChartModel(chartModel);
    }

    private void requestData() {
        // The list is cleared here on the main thread and later replaced whole by the handler with
        // the list the worker thread sends in its message.
        dataList.clear();
        // Power mode sends Command "1" and no period. Column mode sends Command "2" together with
        // the period chosen by the tabs.
        if (viewMode.equals("0")) {
            arguments.clear();
            arguments.put("APS", "ASK");
            arguments.put("VERSION", "1.1");
            arguments.put("Command_Id", "53");
            arguments.put("Command", "1");
        } else {
            arguments.clear();
            arguments.put("APS", "ASK");
            arguments.put("VERSION", "1.1");
            arguments.put("Command_Id", "53");
            arguments.put("Command", "2");
            arguments.put("period", period);
        }
        arguments.put("date_time", dateString);
        // Both modes send the chosen day as yyyy-MM-dd and the current device id from
        // BaseApplication.
        arguments.put("ECUID", BaseApplication.getCurrentDeviceId());
        // The dialog is dismissed by updatePowerChart or updateColumnChart when the handler
        // accepts the matching reply.
        showLoadingDialog(getActivity());
        // The worker gets its own copy of the request and its number, so a newer request cannot
        // change what it sends or mix its reply in.
        final Map<String, Object> request = new HashMap<>(arguments);
        final int requestNumber = ++requestCount;
        // The loader call runs on a new thread for each request. Several can be in flight at once,
        // and requestNumber tells their replies apart.
        new Thread(new Runnable() {
            // Created when the Runnable is built, so each request posts its own Message.
            Message message = new Message();

            @Override
            public void run() {
                EcuDataLoader ecuDataLoader = new EcuDataLoader();
                message.obj = ecuDataLoader.requestMeterData(request);
                message.arg1 = requestNumber;
                message.what = 0;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * With noData true, the rows are sorted by their numeric "date" and drawn as columns for pv1,
     * total and pv2 energy. With false, six zeroed placeholder slots are filled and the empty tip
     * replaces the chart. Either way, a running pull-to-refresh is finished and the loading dialog
     * is closed.
     */
    private void updateColumnChart(boolean noData) {
        Double[] valuesA;
        Double[] valuesB;
        Double[] valuesC;
        // True sizes the arrays to the row count. False uses six fixed placeholder slots.
        int size = noData ? dataList.size() : 6;
        valuesA = new Double[size];
        valuesB = new Double[size];
        valuesC = new Double[size];
        categories = new String[size];
        series = new AASeriesElement[2];
        if (noData) {
            // The date values are compared as numbers, so yyyyMMdd strings sort in calendar order.
            DataUtils.sortStringMapsNumeric(dataList, "date");
            for (int i = 0; i < dataList.size(); i++) {
                // A yyyyMMdd value becomes yyyy-MM for a yearly period and MM-dd otherwise.
                if ("yearly".equalsIgnoreCase(period)) {
                    categories[i] = dataList.get(i).get("date").substring(0, 4) + "-" + dataList.get(i).get("date").substring(4, 6);
                } else {
                    categories[i] = dataList.get(i).get("date").substring(4, 6) + "-" + dataList.get(i).get("date").substring(6, 8);
                }
                valuesA[i] = Double.parseDouble(dataList.get(i).get("energy1"));
                valuesB[i] = Double.parseDouble(dataList.get(i).get("energy2"));
                // The total column is the sum of the two inputs; for example, energy1 1.5 and
                // energy2 2.0 give 3.5.
                valuesC[i] = Double.parseDouble(dataList.get(i).get("energy1")) + Double.parseDouble(dataList.get(i).get("energy2"));
            }
            // The order pv1, total, pv2 lines up with the three theme colours set for column mode
            // in buildChartModel.
            series = new AASeriesElement[]{
                    new AASeriesElement()
                            .name(getResources().getString(R.string.pv1))
                            .data(valuesA),
                    new AASeriesElement()
                            .name(getResources().getString(R.string.total))
                            .data(valuesC),
                    new AASeriesElement()
                            .name(getResources().getString(R.string.pv2_energy))
                            .data(valuesB)
            };
            // The model is rebuilt only after the new categories and series fields are in place,
            // then pushed to the existing view.
            buildChartModel(viewMode);
            chartView.aa_refreshChartWithChartModel(chartModel);
            emptyTip.setVisibility(View.GONE);
            chartView.setVisibility(View.VISIBLE);
        } else {
            // The placeholders end at the current day. For example, i = 0 steps back five days, or
            // 150 days when yearly, and i = 5 is today.
            for (int i = 0; i < 6; i++) {
                Calendar now = Calendar.getInstance();
                if ("yearly".equalsIgnoreCase(period)) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
                    // Months are approximated as 30 days, so the six yearly labels are whatever
                    // year-month each step lands in.
                    now.add(Calendar.DATE, 30 * (i - 5));
                    String str = sdf.format(now.getTime());
                    categories[i] = str;
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd", Locale.CHINA);
                    now.add(Calendar.DATE, i - 5);
                    String str = sdf.format(now.getTime());
                    categories[i] = str;
                }
                valuesA[i] = 0.0d;
                valuesB[i] = 0.0d;
                valuesC[i] = 0.0d;
            }
            // The new placeholder arrays are not drawn; the chart view is hidden and the empty tip
            // is shown.
            emptyTip.setVisibility(View.VISIBLE);
            chartView.setVisibility(View.GONE);
        }
        // Runs after both branches, so a refresh started by pulling always ends once a matching
        // reply is handled.
        if (refreshLayout.isRefreshing())
            refreshLayout.finishRefresh();
        dismissLoadingDialog();
    }

    /**
     * Same flow as updateColumnChart for power readings. Each row yields power for inputs 1 and 2
     * on phases A, B and C, plus the per-phase total, which makes nine series.
     */
    private void updatePowerChart(boolean noData) {
        Double[] valuesAA;
        Double[] valuesAB;
        Double[] valuesAC;
        Double[] valuesBA;
        Double[] valuesBB;
        Double[] valuesBC;
        Double[] valuesCA;
        Double[] valuesCB;
        Double[] valuesCC;

        // As in the column chart, true sizes the arrays to the rows and false to six placeholders.
        int size = noData ? dataList.size() : 6;
        valuesAA = new Double[size];
        valuesAB = new Double[size];
        valuesAC = new Double[size];

        valuesBA = new Double[size];
        valuesBB = new Double[size];
        valuesBC = new Double[size];

        valuesCA = new Double[size];
        valuesCB = new Double[size];
        valuesCC = new Double[size];

        categories = new String[size];
        series = new AASeriesElement[9];
        if (noData) {
            // The time values sort numerically, so rows appear in time order.
            DataUtils.sortStringMapsNumeric(dataList, "time");
            for (int i = 0; i < dataList.size(); i++) {
                // Characters 8 to 12 of the "time" value become an HH:mm label, which assumes a
                // yyyyMMddHHmm-style string.
                categories[i] = dataList.get(i).get("time").substring(8, 10) + ":" + dataList.get(i).get("time").substring(10, 12);
                valuesAA[i] = Double.parseDouble(dataList.get(i).get("power1A"));
                valuesBA[i] = Double.parseDouble(dataList.get(i).get("power1B"));
                valuesCA[i] = Double.parseDouble(dataList.get(i).get("power1C"));

                valuesAB[i] = Double.parseDouble(dataList.get(i).get("power2A"));
                valuesBB[i] = Double.parseDouble(dataList.get(i).get("power2B"));
                valuesCB[i] = Double.parseDouble(dataList.get(i).get("power2C"));

                // Each phase's total is input 1 plus input 2; for example, 120.0 and 80.5 give
                // 200.5.
                valuesAC[i] = Double.parseDouble(dataList.get(i).get("power1A")) + Double.parseDouble(dataList.get(i).get("power2A"));
                valuesBC[i] = Double.parseDouble(dataList.get(i).get("power1B")) + Double.parseDouble(dataList.get(i).get("power2B"));
                valuesCC[i] = Double.parseDouble(dataList.get(i).get("power1C")) + Double.parseDouble(dataList.get(i).get("power2C"));
            }
            // The series are grouped by phase: pv1, pv2 and total for A, then for B, then for C,
            // in the order of the spline colour theme.
            series = new AASeriesElement[]{
                    new AASeriesElement()
                            .name(getResources().getString(R.string.pv1) + " A")
                            .data(valuesAA),
                    new AASeriesElement()
                            .name(getResources().getString(R.string.pv2) + " A")
                            .data(valuesAB),
                    new AASeriesElement()
                            .name(getResources().getString(R.string.total) + " A")
                            .data(valuesAC),

                    new AASeriesElement()
                            .name(getResources().getString(R.string.pv1) + " B")
                            .data(valuesBA),
                    new AASeriesElement()
                            .name(getResources().getString(R.string.pv2) + " B")
                            .data(valuesBB),
                    new AASeriesElement()
                            .name(getResources().getString(R.string.total) + " B")
                            .data(valuesBC),

                    new AASeriesElement()
                            .name(getResources().getString(R.string.pv1) + " C")
                            .data(valuesCA),
                    new AASeriesElement()
                            .name(getResources().getString(R.string.pv2) + " C")
                            .data(valuesCB),
                    new AASeriesElement()
                            .name(getResources().getString(R.string.total) + " C")
                            .data(valuesCC)
            };
            buildChartModel(viewMode);
            chartView.aa_refreshChartWithChartModel(chartModel);
            emptyTip.setVisibility(View.GONE);
            chartView.setVisibility(View.VISIBLE);
        } else {
            for (int i = 0; i < 6; i++) {
                Date dNow = new Date();
                SimpleDateFormat ft = new SimpleDateFormat("HH:mm", Locale.CHINA);
                ft.setTimeZone(TimeZone.getDefault());
                // Labels step in five-minute intervals from 45 minutes before now (i = 0 gives -9
                // × 5) up to 20 minutes before now (i = 5). The int offset of at most 2,700,000 ms
                // cannot overflow.
                categories[i] = ft.format(dNow.getTime() + (i - 9) * 5 * 60 * 1000);
                valuesAA[i] = 0.0d;
                valuesBA[i] = 0.0d;
                valuesCA[i] = 0.0d;

                valuesAB[i] = 0.0d;
                valuesBB[i] = 0.0d;
                valuesCB[i] = 0.0d;

                valuesAC[i] = 0.0d;
                valuesBC[i] = 0.0d;
                valuesCC[i] = 0.0d;
            }
            // As in the column chart, the placeholder values are only prepared; the empty tip
            // replaces the chart.
            emptyTip.setVisibility(View.VISIBLE);
            chartView.setVisibility(View.GONE);
        }
        if (refreshLayout.isRefreshing())
            refreshLayout.finishRefresh();
        dismissLoadingDialog();
    }

    /**
     * Opens a year-month-day picker limited to the range from the start bound up to the day the
     * view was created, with that day preselected. Picking a day sets dateString and reloads.
     */
    private void showDatePicker() {
        String selectDateStr = DateUtils.formatCalendar(selectDate, "yyyy-MM-dd");
        String[] dateArr = selectDateStr.split("-");
        Calendar calendarRangeStart = Calendar.getInstance();
        // Calendar months are zero-based, so month 1 here is February.
        calendarRangeStart.set(1970, 1, 1);
        Calendar calendarRangeEnd = Calendar.getInstance();
        // The month from the formatted string is one-based, so 1 is subtracted for Calendar.
        calendarRangeEnd.set(Integer.parseInt(dateArr[0]), (Integer.parseInt(dateArr[1]) - 1), Integer.parseInt(dateArr[2]));
        TimePickerBuilder selectTime = new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Only dateString changes. selectDate stays at the creation day, so the picker
                // keeps the same upper bound and preselected day.
                dateString = DateUtils.formatDate(date, "yyyy-MM-dd");
                selectDateTv.setText(dateString);
                updateNextButtonState();
                requestData();
            }
        });
        selectTime.setRangDate(calendarRangeStart, calendarRangeEnd);
        // The flags show year, month and day and hide hour, minute and second.
        boolean[] type = new boolean[]{true, true, true, false, false, false};
        selectTime.setType(type);
        selectTime.setDate(selectDate);
        selectTime.setSubmitText(getResources().getString(R.string.select_date_str));
        selectTime.setCancelText(getResources().getString(R.string.ok));
        selectTime.setCancelColor(SkinCompatResources.getColor(getContext(), R.color.Neutral_50));
        selectTime.setBgColor(SkinCompatResources.getColor(getContext(), R.color.Solid_White));
        selectTime.setTitleBgColor(SkinCompatResources.getColor(getContext(), R.color.Solid_White));
        selectTime.setTextColorCenter(SkinCompatResources.getColor(getContext(), R.color.Neutral_20));
        selectTime.setTextColorOut(SkinCompatResources.getColor(getContext(), R.color.Neutral_50));
        selectTime.build().show();
    }

    /**
     * Compares the creation day and the chosen day as yyyyMMdd numbers, which orders them like
     * calendar days.
     */
    private void updateNextButtonState() {
        double currentSelectedDate = Double.parseDouble(DateUtils.formatCalendar(selectDate, "yyyyMMdd"));
        double selectTimeTime = Double.parseDouble(dateString.replace("-", ""));
        // The next arrow is enabled only while the chosen day is earlier than the creation day.
        // When the two are equal, it is disabled.
        selectDateNextImageButton.setEnabled(!(currentSelectedDate <= selectTimeTime));
    }

    /**
     * Returns the yyyy-MM-dd day that lies change days from theData. Calendar.add rolls across
     * month and year ends; for example, a first of March shifted by -1 gives the last day of
     * February.
     */
    public String shiftDate(String theData, int change) {
        Calendar calendar = Calendar.getInstance();
        String pattern = "yyyy-MM-dd";
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);

        try {
            calendar.setTime(format.parse(theData));
            calendar.add(Calendar.DATE, change);
            String dateString = format.format(calendar.getTime());
            return dateString;
        } catch (Exception e) {
            System.out.println(e.toString());
            return "";
        }
    }

}
