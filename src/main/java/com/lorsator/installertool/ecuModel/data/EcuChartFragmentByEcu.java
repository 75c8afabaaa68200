/*
 * Shows an ECU's readings as a chart with four views chosen by tab: an intraday line for one
 * chosen day, and columns padded to the last 7 days, the last 30 days or the last 12 months. A tab
 * click, date arrow, date picker, pull-to-refresh or the fragment's enter animation calls
 * loadPeriod or loadData. These run EcuDataLoader on a worker thread and post the rows back
 * through the handler, tagged with a sequence number. The handler keeps only the newest reply,
 * fillMissingData pads column data with zero rows, and refreshChart turns the rows into the
 * categories and seriesArray fields that buildChartModel reads. initViews must run first, as it
 * binds the views, sets the calendar and draws the initial empty chart.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class EcuChartFragmentByEcu extends BaseFragmentByEcu {
    private MySkinTabLayout tabLayout;
    private LinearLayout layoutTimeSelector;
    private ImageButton btnPrevDate;
    private LinearLayout layoutDatePicker;
    private TextView tvDate;
    private ImageButton btnNextDate;
    private AAChartView chartView;
    private RefreshLayout refreshLayout;
    private TextView tvEmptyHint;
    /**
     * Rows from the latest accepted reply, each a map with "time" and "value"; the handler
     * replaces it, then fillMissingData rewrites it in place and refreshChart sorts it.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * Sequence number of the newest request; loadData increments it and the handler ignores any
     * reply whose arg1 differs, so a slow older load can't overwrite a newer one.
     */
    private int loadCount = 0;
    /**
     * Axis labels read by buildChartModel; the 300 empty slots serve only the first, empty draw,
     * after which refreshChart replaces the array with one sized to the data or to 6 placeholders.
     */
    private String[] categories = new String[300];
    /**
     * Series read by buildChartModel; it starts empty so the first draw has no series.
     */
    private AASeriesElement[] seriesArray = new AASeriesElement[]{};
    private AAChartModel chartModel;
    /**
     * Selected tab as "0" to "3"; refresh and the enter animation parse it with Integer.parseInt,
     * so it must stay one digit that matches a loadPeriod case.
     */
    private String timeType = "0";
    /**
     * Line-chart day as yyyy-MM-dd, used for display and shiftDate; selectedDateCompact holds the
     * same day as yyyyMMdd for the loader, so both must change together.
     */
    private String selectedDate = "";
    private String selectedDateCompact = "";
    /**
     * Set once in initViews and never advanced, so "today" for padding, the next arrow and the
     * picker's upper bound is the day the view was created.
     */
    private Calendar calendar;
    /**
     * Set on an enter animation and cleared on the next non-enter one, so each appearance triggers
     * one load.
     */
    private boolean animationShown = false;
    private String axisTextColor = "#000000";

    /**
     * Arrows move the line-chart day by one and reload it; the picker row opens the dialog, which
     * reloads on its own; any other id is ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String newDate = null;
            int id = v.getId();
            if (id == R.id.btnPrevDate) {
                newDate = shiftDate(selectedDate, -1);
            } else if (id == R.id.btnNextDate) {
                newDate = shiftDate(selectedDate, 1);
            } else if (id == R.id.layoutDatePicker) {
                showDatePicker();
                return;
            } else {
                return;
            }
            // selectedDate must be set before updateNextButton, which reads it; the load always
            // uses graph position "0" because the arrows only show on the line tab.
            tvDate.setText(newDate);
            selectedDate = newDate;
            selectedDateCompact = newDate.replace("-", "");
            // 更新右键状态
            updateNextButton();
            loadData(true, selectedDateCompact, "0");
        }
    };

    /**
     * Built with only a callback, so it binds to the looper of the thread that constructs the
     * fragment; worker replies are handled there, where views can be changed.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            Bundle data = message.getData();
            // Skips replies once the fragment is detached, since refreshChart calls getResources,
            // which throws when the fragment is not attached.
            if (!isAdded()) return false;
            // Handles only what == 0, which is the only code loadData sends, and only the reply to
            // the latest load. The rows come as the message's obj.
            if (message.what == 0 && message.arg1 == loadCount) {
                dataList = (List<Map<String, Object>>) message.obj;
                // A null list means the loader failed: the empty view is shown and an error toast
                // raised. An empty list only shows the empty hint.
                if (dataList != null) {
                    if (!dataList.isEmpty()) {
                        // 有数据：填充缺失数据并渲染
                        fillMissingData(String.valueOf(data.get("graphPosition")));
                        refreshChart(true, String.valueOf(data.get("graphPosition")));
                    } else {
                        // 无数据：显示空提示
                        refreshChart(false, String.valueOf(data.get("graphPosition")));
                    }
                } else {
                    refreshChart(false, String.valueOf(data.get("graphPosition")));
                    showToastRes(R.string.json_error);
                }
            }
            return false;
        }
    });

    /**
     * Binds views, sets the date to today, wires listeners and draws an empty chart; no data is
     * fetched here, as the first load comes from onCreateAnimation.
     */
    private void initViews(View view) {
        tabLayout = view.findViewById(R.id.tab_layout);
        layoutTimeSelector = view.findViewById(R.id.layoutTimeSelector);
        btnPrevDate = view.findViewById(R.id.btnPrevDate);
        layoutDatePicker = view.findViewById(R.id.layoutDatePicker);
        tvDate = view.findViewById(R.id.tvDate);
        btnNextDate = view.findViewById(R.id.btnNextDate);
        chartView = view.findViewById(R.id.chartView);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        tvEmptyHint = view.findViewById(R.id.tvEmptyHint);

        calendar = Calendar.getInstance();

        selectedDateCompact = DateUtils.formatCalendar(calendar, "yyyyMMdd");
        selectedDate = DateUtils.formatCalendar(calendar, "yyyy-MM-dd");
        tvDate.setText(selectedDate);
        // 当天为最新日期，禁用右键
        btnNextDate.setEnabled(false);

        btnPrevDate.setOnClickListener(clickListener);
        layoutDatePicker.setOnClickListener(clickListener);
        btnNextDate.setOnClickListener(clickListener);

        initTabs();
        initRefresh();
        // redrawChart does nothing here because chartModel is still null on a new fragment; the
        // model is then built from the empty labels and series and drawn once, and later loads
        // only refresh it.
        redrawChart();
        buildChartModel(timeType);
        chartView.setIsClearBackgroundColor(true);
        chartView.aa_drawChartWithChartModel(chartModel);
    }

    /**
     * Puts param in the arguments bundle so it survives fragment re-creation.
     */
    public static EcuChartFragmentByEcu newInstance(String param) {
        EcuChartFragmentByEcu fragment = new EcuChartFragmentByEcu();
        Bundle args = new Bundle();
        args.putString("param", param);
        fragment.setArguments(args);
        return fragment;
    }

    private void initTabs() {
        List<String> tabTitles = new ArrayList<>();
        tabTitles.add(getResources().getString(R.string.line));
        tabTitles.add(getResources().getString(R.string.day));
        tabTitles.add(getResources().getString(R.string.month));
        tabTitles.add(getResources().getString(R.string.year));
        // Tabs span the screen width minus 20 dp on each side.
        int tabWidth = getResources().getDisplayMetrics().widthPixels - InstallerUtils.dpToPx(getContext(), 20.0F) * 2;
        tabLayout.setTabData(tabTitles, tabWidth, R.color.main_text1, R.color.main_color);
        tabLayout.setTabOnClickListener(new MySkinTabLayout.OnTabClickListener() {
            @Override
            public void onTabClick(int position, View view) {
                // Tab order must match loadPeriod's indices and the timeType codes; only the line
                // tab keeps the date row visible, because the column views ignore the chosen day.
                switch (position) {
                    case 0:
                        // 线图：显示左右箭头
                        layoutTimeSelector.setVisibility(View.VISIBLE);
                        timeType = "0";
                        loadPeriod(true, 0);
                        break;
                    case 1:
                        // 日柱：隐藏时间选择器
                        layoutTimeSelector.setVisibility(View.GONE);
                        timeType = "1";
                        loadPeriod(true, 1);
                        break;
                    case 2:
                        // 月柱：隐藏时间选择器
                        layoutTimeSelector.setVisibility(View.GONE);
                        timeType = "2";
                        loadPeriod(true, 2);
                        break;
                    case 3:
                        // 年柱：隐藏时间选择器
                        layoutTimeSelector.setVisibility(View.GONE);
                        timeType = "3";
                        loadPeriod(true, 3);
                        break;
                }
            }
        });
    }

    /**
     * Maps a tab index to the loader's time argument and a graph position equal to the index as a
     * string. The line view sends the chosen day as yyyyMMdd, and the column views send fixed
     * codes. An unknown index loads nothing.
     */
    private void loadPeriod(boolean showLoading, int index) {
        String time = "";
        String graphPosition = "";
        switch (index) {
            case 0:
                // 线图
                time = selectedDateCompact;
                graphPosition = "0";
                break;
            case 1:
                // 日柱：传 "00"
                time = "00";
                graphPosition = "1";
                break;
            case 2:
                // 月柱：传 "01"
                time = "01";
                graphPosition = "2";
                break;
            case 3:
                // 年柱：传 "02"
                time = "02";
                graphPosition = "3";
                break;
            default:
                return;
        }
        loadData(showLoading, time, graphPosition);
    }

    /**
     * The third parameter is the graph position, not the timeType field; it picks the loader call
     * and returns in the bundle so the handler formats the reply for the view that asked.
     */
    private void loadData(boolean showLoading, String time, String timeType) {
        if (showLoading) {
            showLoadingDialog(getActivity());
        }
        // Pre-increment gives each request a new number, so loadCount always holds the newest; it
        // is copied to a final local for the worker.
        final int loadNumber = ++loadCount;
        // Each request gets its own thread; its result reaches the views only through the handler.
        new Thread(new Runnable() {
            Message message = new Message();

            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString("graphPosition", timeType);
                EcuDataLoader loader = new EcuDataLoader();
                // 数据处理：根据类型分发
                if ("0".equals(timeType)) {
                    // 线图：当天数据
                    message.obj = loader.loadDayData(time);
                } else {
                    // 日柱/月柱/年柱：多天数据
                    message.obj = loader.loadRangeData(time);
                }

                // arg1 carries the sequence number the handler checks; obj may be null, which the
                // handler reports as an error.
                message.arg1 = loadNumber;
                message.what = 0;
                message.setData(bundle);
                handler.sendMessage(message);
            }
        }).start();
    }


    /**
     * Rebuilds dataList as one row per slot in a fixed window ending at the calendar's day: 7 days
     * for position "1", 30 days for "2" and 12 months for "3". A slot takes the first row whose
     * time matches, otherwise a row with value "0". Rows outside the window are dropped, and
     * position "0" leaves the list unchanged.
     */
    private void fillMissingData(String timeType) {
        String today = DateUtils.formatCalendar(calendar, "yyyyMMdd");
        String thisMonth = DateUtils.formatCalendar(calendar, "yyyyMM");
        if ("1".equals(timeType)) {
            // 日柱：填充最近7天
            List<String> allDays = new ArrayList<>();
            // i runs from -6 to 0, giving 7 days, oldest first, ending on the calendar's day.
            for (int i = -6; i <= 0; i++) {
                allDays.add(DateUtils.addDays(today, i, "yyyyMMdd"));
            }
            List<Map<String, Object>> filled = new ArrayList<>();
            for (String day : allDays) {
                boolean found = false;
                for (Map<String, Object> item : dataList) {
                    // String.equals matches only when the row's time is a String with the same
                    // eight digits.
                    if (day.equals(item.get("time"))) {
                        Map<String, Object> entry = new HashMap<>();
                        entry.put("time", item.get("time"));
                        entry.put("value", item.get("value"));
                        filled.add(entry);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    Map<String, Object> entry = new HashMap<>();
                    entry.put("time", day);
                    // Zero is stored as the string "0" so that refreshChart's String.valueOf and
                    // parseDouble handle it like loaded values.
                    entry.put("value", "0");
                    filled.add(entry);
                }
            }
            dataList.clear();
            dataList.addAll(filled);
        } else if ("2".equals(timeType)) {
            // 月柱：填充最近30天
            List<String> allDays = new ArrayList<>();
            // i runs from -29 to 0, giving 30 slots.
            for (int i = -29; i <= 0; i++) {
                allDays.add(DateUtils.addDays(today, i, "yyyyMMdd"));
            }
            List<Map<String, Object>> filled = new ArrayList<>();
            for (String day : allDays) {
                boolean found = false;
                for (Map<String, Object> item : dataList) {
                    if (day.equals(item.get("time"))) {
                        Map<String, Object> entry = new HashMap<>();
                        entry.put("time", item.get("time"));
                        entry.put("value", item.get("value"));
                        filled.add(entry);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    Map<String, Object> entry = new HashMap<>();
                    entry.put("time", day);
                    entry.put("value", "0");
                    filled.add(entry);
                }
            }
            dataList.clear();
            dataList.addAll(filled);
        } else if ("3".equals(timeType)) {
            // 年柱：填充最近12月
            List<String> allMonths = new ArrayList<>();
            // Twelve months ending on the calendar's month, built in yyyyMM form.
            for (int i2 = -11; i2 <= 0; i2++) {
                allMonths.add(DateUtils.addMonths(thisMonth, i2, "yyyyMM"));
            }
            List<Map<String, Object>> filled2 = new ArrayList<>();
            for (String month : allMonths) {
                boolean found2 = false;
                for (Map<String, Object> item : dataList) {
                    String itemTime = String.valueOf(item.get("time"));
                    // Rows match on their first six characters, so any day inside a month matches
                    // that month; the first such row wins and the other rows for that month are
                    // dropped.
                    if (month.equals(itemTime.substring(0, 6))) {
                        Map<String, Object> entry = new HashMap<>();
                        entry.put("time", item.get("time"));
                        entry.put("value", item.get("value"));
                        filled2.add(entry);
                        found2 = true;
                        break;
                    }
                }
                if (!found2) {
                    Map<String, Object> entry = new HashMap<>();
                    // A padded month gets day 01, so its time has eight digits like loaded rows
                    // and sorts and labels the same way.
                    entry.put("time", month + "01");
                    entry.put("value", "0");
                    filled2.add(entry);
                }
            }
            dataList.clear();
            dataList.addAll(filled2);
        }
    }

    /**
     * Turns dataList into labels and one series, then rebuilds and refreshes the chart. With no
     * data it fills six placeholder labels and zeros, hides the chart and shows the empty hint.
     * Both paths end the pull-to-refresh and the loading dialog.
     */
    private void refreshChart(boolean hasNormalData, String timeType) {
        Double[] values;
        if (hasNormalData) {
            values = new Double[dataList.size()];
        } else {
            values = new Double[]{0D, 0D, 0D, 0D, 0D, 0D};
        }
        // Placeholder mode uses 6 slots to match the six zero values.
        categories = new String[hasNormalData ? dataList.size() : 6];
        seriesArray = new AASeriesElement[1];

        if (hasNormalData) {
            // 升序排序
            DataUtils.sortByLongAsc(dataList, "time");
            for (int i = 0; i < dataList.size(); i++) {
                String timeStr = String.valueOf(dataList.get(i).get("time"));
                // The line label reads the first four characters as HHmm, so a time starting 1435
                // gives 14:35; year rows give yyyy/MM from the first six digits, and day and month
                // rows take the MMdd part of yyyyMMdd.
                if ("0".equals(timeType)) {
                    // 线图：HH:mm
                    categories[i] = timeStr.substring(0, 2) + ":" + timeStr.substring(2, 4);
                } else if ("3".equals(timeType)) {
                    // 年柱：yyyy/MM
                    categories[i] = timeStr.substring(0, 4) + "/" + timeStr.substring(4, 6);
                } else {
                    // 日/月柱：MM/dd
                    categories[i] = timeStr.substring(4, 6) + "/" + timeStr.substring(6, 8);
                }
                // Values pass through String.valueOf first, so both numbers and numeric strings
                // parse.
                values[i] = Double.parseDouble(String.valueOf(dataList.get(i).get("value")));
            }

            // The series name and, in buildChartModel, the W or kWh suffix follow the same "0"
            // test.
            if ("0".equals(timeType)) {
                seriesArray = new AASeriesElement[]{
                        new AASeriesElement().name(getResources().getString(R.string.json_power)).data(values)};
            } else {
                seriesArray = new AASeriesElement[]{
                        new AASeriesElement().name(getResources().getString(R.string.daily_energy)).data(values)};
            }

            // categories and seriesArray must already be assigned, because buildChartModel reads
            // them from the fields.
            buildChartModel(timeType);
            chartView.aa_refreshChartWithChartModel(chartModel);

            tvEmptyHint.setVisibility(View.GONE);
            chartView.setVisibility(View.VISIBLE);
        } else {
            // 空数据
            for (int i2 = 0; i2 < 6; i2++) {
                Date date = new Date();
                SimpleDateFormat sdf;
                if ("0".equals(timeType)) {
                    sdf = new SimpleDateFormat("HH:mm", java.util.Locale.US);
                } else if ("3".equals(timeType)) {
                    sdf = new SimpleDateFormat("yyyy-MM", java.util.Locale.US);
                } else {
                    sdf = new SimpleDateFormat("MM-dd", java.util.Locale.US);
                }
                sdf.setTimeZone(TimeZone.getDefault());
                long time = date.getTime();
                // Offsets of (i2 - 9) * 300 s give now minus 45, 40, 35, 30, 25 and 20 minutes;
                // the product is at most 2,700,000 in size, so int arithmetic cannot overflow.
                categories[i2] = sdf.format(time + (i2 - 9) * 300 * 1000);
                values[i2] = 0D;
            }
            tvEmptyHint.setVisibility(View.VISIBLE);
            chartView.setVisibility(View.GONE);
        }

        // Ends a refresh only if one is running, so loads started by tabs or dates leave it alone.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
        dismissLoadingDialog();
    }

    /**
     * Rebuilds the model for the current tab from the existing labels and series and refreshes the
     * view; it does nothing before the first build.
     */
    @NonNull
    public void redrawChart() {
        if (chartModel != null) {
            buildChartModel(timeType);
            chartView.aa_refreshChartWithChartModel(chartModel);
        }
    }

    /**
     * Builds a new model on each call from the categories and seriesArray fields. Type "0" makes
     * an orange spline with W in the tooltip, and any other type makes a rounded column chart with
     * a cyan-to-green gradient and kWh.
     */
    private void buildChartModel(String type) {
        if ("0".equals(type)) {
            // 线图：深橙色
            chartModel = new AAChartModel()
                    .title("").subtitle("")
                    .yAxisGridLineWidth(0f).xAxisGridLineWidth(0f)
                    .yAxisTitle("").tooltipValueSuffix("W")
                    .axesTextColor(axisTextColor)
                    .chartType("spline").categories(categories)
                    .dataLabelsEnabled(false).legendEnabled(true)
                    .markerRadius(0f).markerSymbol("circle")
                    .colorsTheme(new String[]{"#FF8701"})
                    .gradientColorEnable(true)
                    .backgroundColor(R.color.white)
                    .series(seriesArray);
        } else {
            // 日/月/年柱：青→绿渐变
            HashMap<Object, Object>[] grads = new HashMap[]{
                    GradientUtils.linearGradient("#22A9CB", "#17CD52")
            };
            chartModel = new AAChartModel()
                    .title("").subtitle("")
                    .yAxisGridLineWidth(0f).xAxisGridLineWidth(0f)
                    .yAxisTitle("").tooltipValueSuffix("kWh")
                    .axesTextColor(axisTextColor)
                    .chartType("column").borderRadius(10f).categories(categories)
                    .dataLabelsEnabled(false).legendEnabled(true)
                    .markerRadius(0f).markerSymbol("circle")
                    .colorsTheme(grads)
                    .gradientColorEnable(true)
                    .backgroundColor(R.color.white)
                    .series(seriesArray)
                    .stacking(null);
        }
    }

    // 初始化时获取argument中传递的参数
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued replies; a reply posted after this point is still stopped by the handler's
        // isAdded check.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chart, container, false);
        // initViews draws only an empty chart; data arrives once the enter animation triggers a
        // load.
        initViews(view);
        return view;
    }


    /**
     * Fragment 进入时加载数据
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Loads once per enter; a non-enter call resets the flag so the next appearance loads
        // again, using the last chosen tab.
        if (enter && !animationShown) {
            animationShown = true;
            // fragment显示,刷新页面
            loadPeriod(true, Integer.parseInt(timeType));
        } else {
            animationShown = false;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    private void initRefresh() {
        // Load-more is turned off; a pull reloads the current tab without the dialog, and
        // refreshChart ends the refresh.
        refreshLayout.setRefreshHeader(new com.scwang.smart.refresh.header.MaterialHeader(getContext()));
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadPeriod(false, Integer.parseInt(timeType));
            }
        });
    }

    /**
     * 切换查询日期，向前(-1)或向后(+1)偏移指定天数
     */
    public String shiftDate(String s, int days) {
        // Parses yyyy-MM-dd and lets Calendar.add carry across months and years, so one day back
        // from the first of a month lands on the previous month's last day; input that cannot be
        // parsed returns an empty string.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
        try {
            cal.setTime(sdf.parse(s));
            cal.add(Calendar.DATE, days);
            return sdf.format(cal.getTime());
        } catch (Exception e) {
            System.out.println(e.toString());
            return "";
        }
    }

    /**
     * 弹出日期选择器对话框
     */
    private void showDatePicker() {
        String nowDateString = DateUtils.formatCalendar(calendar, "yyyy-MM-dd");
        String[] sArr = nowDateString.split("-");

        Calendar minDate = Calendar.getInstance();
        minDate.set(1970, 1, 1);
        Calendar maxDate = Calendar.getInstance();
        // The picker's latest day is the calendar's day; the month is reduced by one because
        // Calendar months count from zero while the formatted string counts from one.
        maxDate.set(Integer.parseInt(sArr[0]), Integer.parseInt(sArr[1]) - 1, Integer.parseInt(sArr[2]));

        TimePickerBuilder timePickerBuilder = new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View view) {
                // Same order as the arrow handler: both date fields, then the arrow state, then a
                // line-view load.
                selectedDate = DateUtils.formatDate(date, "yyyy-MM-dd");
                tvDate.setText(selectedDate);
                selectedDateCompact = DateUtils.formatDate(date, "yyyyMMdd");
                // 更新右箭头状态
                updateNextButton();
                loadData(true, selectedDateCompact, "0");
            }
        });
        timePickerBuilder.setRangDate(minDate, maxDate);
        // Only the year, month and day wheels are shown.
        timePickerBuilder.setType(new boolean[]{true, true, true, false, false, false});
        // Opens at the calendar's day, not at selectedDate.
        timePickerBuilder.setDate(calendar);
        timePickerBuilder.setSubmitText(getResources().getString(R.string.total_currency));
        timePickerBuilder.setCancelText(getResources().getString(R.string.confrim));
        timePickerBuilder.setCancelColor(skin.support.content.res.SkinCompatResources.getColor(getContext(), R.color.account_valid_bg));
        timePickerBuilder.setBgColor(skin.support.content.res.SkinCompatResources.getColor(getContext(), R.color.white));
        timePickerBuilder.setTitleBgColor(skin.support.content.res.SkinCompatResources.getColor(getContext(), R.color.white));
        timePickerBuilder.setTextColorCenter(skin.support.content.res.SkinCompatResources.getColor(getContext(), R.color.main_color));
        timePickerBuilder.setTextColorOut(skin.support.content.res.SkinCompatResources.getColor(getContext(), R.color.custom_color));
        timePickerBuilder.build().show();
    }

    /**
     * 根据当前选中日期是否已到今天来启用/禁用右键
     */
    private void updateNextButton() {
        // Both values are eight digits in yyyyMMdd order, so comparing them as numbers matches
        // calendar order; the arrow is disabled once the chosen day is today or later.
        String today = DateUtils.formatCalendar(calendar, "yyyyMMdd");
        String selected = selectedDate.replace("-", "");
        boolean isToday = Double.parseDouble(today) <= Double.parseDouble(selected);
        btnNextDate.setEnabled(!isToday);
    }
}
