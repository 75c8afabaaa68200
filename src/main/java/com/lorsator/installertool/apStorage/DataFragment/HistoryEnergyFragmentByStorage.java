/*
 * Shows a storage system's energy history as six totals (discharged, charged, produced, consumed,
 * fed in and purchased) for one selected day and period type, both as a one-series chart and in
 * six unit views. The date arrows, the date picker and the two tab rows change dateValue,
 * periodTypeValue or typeValue and then call loadHistoryData; pull-to-refresh and an entering
 * fragment transition call it as well. loadHistoryData fetches rows through StorageApi on a new
 * thread and posts them to handler. The handler keeps only the newest load's reply and passes the
 * rows on to showEnergyValues. The handler and showEnergyValues use the views that initViews
 * finds, so they rely on onCreateView having run first.
 */
package com.lorsator.installertool.apStorage.DataFragment;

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
import com.lorsator.installertool.apStorage.api.StorageApi;
import com.lorsator.installertool.ecuModel.AAChartCoreLib.AAChartCreator.AAChartModel;
import com.lorsator.installertool.ecuModel.AAChartCoreLib.AAChartCreator.AAChartView;
import com.lorsator.installertool.ecuModel.AAChartCoreLib.AAChartCreator.AASeriesElement;
import com.lorsator.installertool.ecuModel.chart.tools.GradientUtils;
import com.lorsator.installertool.ecuModel.base.BaseFragmentByEcu;
import com.lorsator.installertool.ecuModel.base.DataUtils;
import com.lorsator.installertool.ecuModel.base.DateUtils;
import com.lorsator.installertool.ecuModel.myView.ClickInSettingUnitViewByEcu;
import com.lorsator.installertool.ecuModel.myView.MySkinTabLayout;
import com.lorsator.installertool.util.InstallerUtils;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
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

/**
 * Extends BaseFragmentByEcu, whose showLoadingDialog, dismissLoadingDialog and showToast this
 * class calls.
 */
public class HistoryEnergyFragmentByStorage extends BaseFragmentByEcu {


    private LinearLayout start_time_select;
    private ImageButton last_time, next_time;
    private TextView current_date_text, current_not_data_text;
    private AAChartView lorsaTorChartView;
    private AAChartModel aaChartModel;

    private ClickInSettingUnitViewByEcu click_charged, click_discharged, click_purchase,
            click_feedin, click_consumed, click_produced;
    private MySkinTabLayout type_tab_layout, period_tab_layout;
    private RefreshLayout refreshLayout;
    /**
     * Chart x-axis labels, filled in showEnergyValues in the same order as values: discharged,
     * charged, produced, consumed, feed-in and purchase.
     */
    private String[] categories = new String[6];
    private AASeriesElement[] aaSeries = new AASeriesElement[6];//图表中多个转换线的集合，自定义数据

    /**
     * periodTypeValue：type_tab_layout 选中的标签（"0"-"3"）
     */
    private String periodTypeValue = "0",
            typeValue,
            dateValue = "";
    /**
     * Rows of the last accepted reply. Index 1 holds the totals that showEnergyValues reads, and a
     * lone row at index 0 may carry an error code.
     */
    private List<Map<String, String>> mapList = new ArrayList<>();
    /**
     * Counts the loads started so far. Each load is tagged with the count at its start, so the
     * handler can tell whether a reply belongs to the newest load.
     */
    private int loadCount = 0;

    /**
     * Set once in initViews to the moment the view was built. It serves as today for the
     * next-button check and as the picker's upper bound and opening day.
     */
    private Calendar calendar;
    private String textColor = "#000000";

    /**
     * Stores both strings in the arguments Bundle, which Android keeps when it recreates the
     * fragment; onCreate reads them back from there.
     */
    public static HistoryEnergyFragmentByStorage newInstance(String param1, String param2) {
        HistoryEnergyFragmentByStorage fragment = new HistoryEnergyFragmentByStorage();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    //点击事件监听器
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the two arrows produce a new date here. The picker sets dateValue itself in its
            // own callback, so date stays empty in that case and the block below is skipped.
            String date = "";

            switch (v.getId()) {
                case R.id.last_time:
                    // shiftDate moves the yyyyMMdd value by one day in either direction and
                    // carries across the end of a month or year.
                    date = shiftDate(dateValue, -1);
                    break;
                case R.id.next_time:
                    date = shiftDate(dateValue, 1);
                    break;
                case R.id.start_time_select:
                    //选择日期的监听器
                    showDatePicker();
                    break;
                default:
                    break;
            }

            // The text shows yyyy-MM-dd, while dateValue keeps yyyyMMdd, which is the form that
            // the requests and updateNextButtonState read.
            if (v.getId() == R.id.last_time || v.getId() == R.id.next_time) {
                current_date_text.setText(DateUtils.convertDateFormat(date, "yyyy-MM-dd"));

                // dateValue must be set before updateNextButtonState and loadHistoryData are
                // called, because both of them read it.
                dateValue = date;

                // 更新下一天按钮状态
                updateNextButtonState();
                loadHistoryData(true);
            }
        }
    };

    //消息处理
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // A reply that arrives after the fragment has left its activity is dropped.
            if (!isAdded()) return false;
            Bundle b = msg.getData();

            // Only message 0 is sent, once per finished load, with its rows; the latest load's reply
            // closes the loading dialog and the pull-to-refresh state before the data is shown.
            if (msg.what == 0 && msg.arg1 == loadCount) {
                // msg.obj is whatever the StorageApi call for the chosen period returned. A null
                // list and an empty list both take the no-data path below.
                mapList = (List<Map<String, String>>) msg.obj;
                dismissLoadingDialog();
                // A pull-to-refresh load shows no dialog; finishing the refresh here stops the
                // header's spinner.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                }

                if (mapList == null || mapList.isEmpty()) {
                    showEnergyValues(false);
                    showToast(getResources().getString(R.string.historyInfo));
                } else {
                    // Two or more rows mean there is data, and showEnergyValues(true) reads row 1.
                    // A single row carries only a status: a null or "0" error shows no toast, "2"
                    // reports a bad date format, and any other code shows the generic history
                    // message.
                    if (mapList.size() > 1) {
                        showEnergyValues(true);
                    } else {
                        showEnergyValues(false);
                        if (mapList.get(0).get("error") == null || "0".equals(mapList.get(0).get("error"))) {
                            // 无错误信息
                        } else if ("2".equals(mapList.get(0).get("error"))) {
                            showToast(getResources().getString(R.string.dateFormatErrorInfo));
                        } else {
                            showToast(getResources().getString(R.string.historyInfo));
                        }
                    }
                }
            }


            return false;
        }
    });
    private Double[] values = new Double[6];

    // 历史数据加载
    private void loadHistoryData(boolean isLoading) {
        mapList.clear();
        final Map<String, Object> mapParry = new HashMap<>();

        mapParry.put("systemId", BaseApplication.getUserInfoValue("SystemId"));
        mapParry.put("storageId", BaseApplication.getUserInfoValue("StorageId"));

        // Pull-to-refresh passes false, because the refresh header already shows progress; arrows,
        // tabs, the picker and the entering transition pass true.
        if (isLoading) {
            showLoadingDialog(getActivity());
        }

        // The API calls run off the main thread; the result is handed back through the handler,
        // which touches the views on the thread the handler was created on. The worker has its own
        // mapParry and its own copies of periodTypeValue and dateValue, so a tab or date change, or
        // a later load, made while it runs does not alter its request. Its rows come back in the
        // message, and only the latest load's reply is shown.
        final String periodTypeValue = this.periodTypeValue, dateValue = this.dateValue;
        // Pre-increment gives each load its own number, starting at 1. For example, the third load
        // sends arg1 3, and its reply is accepted only while loadCount is still 3.
        final int loadNumber = ++loadCount;
        new Thread(new Runnable() {
            // Each worker fills its own Message and sends it once, at the end of run.
            Message msg = new Message();
            String startDate;

            @Override
            public void run() {
                StorageApi lorsaTorApi = new StorageApi();
                // Each period sends different fields. "0" asks for one day's hourly data and "1"
                // for a span of days ending on dateValue. "2" uses the first six characters
                // (yyyyMM) of dateValue as both start and end, and "3" uses the first four (yyyy),
                // so each covers a single month or year.
                switch (periodTypeValue) {
                    case "0":
                        mapParry.put("date", dateValue);
                        msg.obj = lorsaTorApi.getDeviceHourlyEnergy(mapParry);
                        break;
                    case "1":
                        // The start is dateValue offset by -6 days through addDays in yyyyMMdd
                        // form, so with end at dateValue the span covers seven days when both ends
                        // are counted.
                        startDate = DateUtils.addDays(dateValue, -6, "yyyyMMdd");
                        mapParry.put("start", startDate);
                        mapParry.put("end", dateValue);
                        msg.obj = lorsaTorApi.getDeviceDailyEnergy(mapParry);
                        break;
                    case "2":
                        startDate = dateValue;
                        mapParry.put("start", startDate.substring(0, 6));
                        mapParry.put("end", dateValue.substring(0, 6));
                        msg.obj = lorsaTorApi.getDeviceMonthlyEnergy(mapParry);
                        break;
                    case "3":
                        startDate = dateValue;
                        mapParry.put("start", startDate.substring(0, 4));
                        mapParry.put("end", dateValue.substring(0, 4));
                        msg.obj = lorsaTorApi.getDeviceYearlyEnergy(mapParry);
                        break;

                }

                // arg1 carries this load's number back to the handler. A what of 0 is the only
                // code that the handler acts on.
                msg.arg1 = loadNumber;
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }).start();
    }

    // 更新图表模型方法
    private void updateChartModel(String value) {
        // aaColors supplies one color per bar, in category order, when the series colors by point.
        // The value "-1" selects a spline chart with a legend and a gradient fill. Every other
        // value, including the "0" to "3" held by periodTypeValue, builds a column chart with
        // rounded bars and no legend. Both branches capture categories and aaSeries as they stand
        // at the call, so those must be filled first.
        String[] aaColors = {"#be5af2", "#ff8200", "#b46445", "#63d2ff", "#32d15a", "#ff375f"};

        if ("-1".equals(value)) {
            aaChartModel = new AAChartModel()
                    .title("")
                    .subtitle("")
                    .yAxisGridLineWidth(0f)
                    .xAxisGridLineWidth(0f)
                    .yAxisTitle("")
                    .tooltipValueSuffix("kWh")
                    .axesTextColor(textColor)
                    .chartType("spline")
                    .categories(categories)
                    .dataLabelsEnabled(false)
                    .legendEnabled(true)
                    .markerRadius(0f)
                    .markerSymbol("circle")
                    .colorsTheme(aaColors)
                    .gradientColorEnable(true)
                    .backgroundColor(R.color.dashboard_bg)
                    .series(aaSeries);
        } else {
            GradientUtils.linearGradient("#22A9CB", "#17CD52");

            aaChartModel = new AAChartModel()
                    .title("")
                    .subtitle("")
                    .yAxisGridLineWidth(0f)
                    .xAxisGridLineWidth(0f)
                    .yAxisTitle("")
                    .tooltipValueSuffix("kWh")
                    .axesTextColor(textColor)
                    .chartType("column")
                    .borderRadius(10f)
                    .categories(categories)
                    .dataLabelsEnabled(false)
                    .legendEnabled(false)
                    .markerRadius(0f)
                    .markerSymbol("circle")
                    .colorsTheme(aaColors)
                    .backgroundColor(R.color.dashboard_bg)
                    .series(aaSeries)
                    .stacking(null);
        }
    }


    // 图表数据展示
    private void showEnergyValues(boolean isSwitch) {
        // With isSwitch true, row 1's totals are drawn. With false, all six values are zeroed and
        // the chart is hidden behind the no-data text. In both cases the six unit views are
        // updated and the loading dialog is dismissed.
        categories[0] = getString(R.string.menuDischarged);
        categories[1] = getString(R.string.menuCharged);
        categories[2] = getString(R.string.menuProduced);
        categories[3] = getString(R.string.menuConsumed);
        categories[4] = getString(R.string.menuFeedin);
        categories[5] = getString(R.string.menuPurchase);


        // The series array is rebuilt on each call. On the no-data path it stays a one-slot array
        // with an empty slot, and the chart is hidden rather than redrawn.
        aaSeries = new AASeriesElement[1];

        values = new Double[6];

        if (isSwitch) {
            // sumToFixed rounds each total to three decimals as text, which is then parsed. That
            // text must parse as a double, or parseDouble throws NumberFormatException.
            values[0] = Double.parseDouble(DataUtils.sumToFixed(mapList.get(1).get("discharged"), 3));
            values[1] = Double.parseDouble(DataUtils.sumToFixed(mapList.get(1).get("charged"), 3));
            values[2] = Double.parseDouble(DataUtils.sumToFixed(mapList.get(1).get("produced"), 3));
            values[3] = Double.parseDouble(DataUtils.sumToFixed(mapList.get(1).get("consumed"), 3));
            values[4] = Double.parseDouble(DataUtils.sumToFixed(mapList.get(1).get("feedin"), 3));
            values[5] = Double.parseDouble(DataUtils.sumToFixed(mapList.get(1).get("purchase"), 3));
            // colorByPoint gives each of the six bars its own color from aaColors.
            aaSeries = new AASeriesElement[]{
                    new AASeriesElement()
                            .name(getResources().getString(R.string.reportTotalChartEnergy))
                            .data(values)
                            .colorByPoint(true)
            };

            current_not_data_text.setVisibility(View.INVISIBLE);
            lorsaTorChartView.setVisibility(View.VISIBLE);

            // updateChartModel must come after the series assignment above, because it captures
            // aaSeries into the new model that is drawn next.
            updateChartModel(periodTypeValue);

            lorsaTorChartView.aa_drawChartWithChartModel(aaChartModel);
        } else {
            values[0] = 0.00;
            values[1] = 0.00;
            values[2] = 0.00;
            values[3] = 0.00;
            values[4] = 0.00;
            values[5] = 0.00;

            current_not_data_text.setVisibility(View.VISIBLE);
            lorsaTorChartView.setVisibility(View.INVISIBLE);
        }

        // Each unit view shows formatDouble's text followed by kWh, so on the no-data path all six
        // show zeros.
        click_discharged.setUnitValue(DataUtils.formatDouble(values[0]) + "kWh");
        click_charged.setUnitValue(DataUtils.formatDouble(values[1]) + "kWh");
        click_produced.setUnitValue(DataUtils.formatDouble(values[2]) + "kWh");
        click_consumed.setUnitValue(DataUtils.formatDouble(values[3]) + "kWh");
        click_feedin.setUnitValue(DataUtils.formatDouble(values[4]) + "kWh");
        click_purchase.setUnitValue(DataUtils.formatDouble(values[5]) + "kWh");

        dismissLoadingDialog();
    }

    // 刷新头部布局初始化
    private void initRefreshLayout() {
        // Load-more is turned off, so only the pull-down gesture fires. It reloads with isLoading
        // false, and the handler later finishes the refresh.
        refreshLayout.setRefreshHeader(new MaterialHeader(getContext()));
        refreshLayout.setEnableLoadMore(false);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadHistoryData(false);
            }
        });
    }

    // Tab布局初始化
    private void initTabLayouts() {
        // The type row has four tabs, whose positions map to periodTypeValue "0" to "3" and so
        // decide which request is sent. The period row has three tabs, which set typeValue.
        ArrayList<String> listType = new ArrayList<>();
        listType.add(getResources().getString(R.string.custom));
        listType.add(getResources().getString(R.string.week));
        listType.add(getResources().getString(R.string.month));
        listType.add(getResources().getString(R.string.year));
        ArrayList<String> numTypes = new ArrayList<>();
        numTypes.add(getResources().getString(R.string.week));
        numTypes.add(getResources().getString(R.string.month));
        numTypes.add(getResources().getString(R.string.year));

        // Tab row width is the screen width in pixels minus twice the 20dp converted by dpToPx,
        // which leaves a 20dp margin on each side; the period row uses 6dp instead.
        int width = getResources().getDisplayMetrics().widthPixels - InstallerUtils.dpToPx(getContext(), 20.0F) * 2;
        type_tab_layout.setTabData(listType, width, R.color.dashboard_text_02, R.color.white);
        type_tab_layout.setTabOnClickListener(new MySkinTabLayout.OnTabClickListener() {
            @Override
            public void onTabClick(int position, View v) {
                // A position outside 0 to 3 leaves periodTypeValue unchanged but still triggers a
                // reload.
                switch (position) {
                    case 0:
                        periodTypeValue = "0";
                        break;
                    case 1:
                        periodTypeValue = "1";
                        break;
                    case 2:
                        periodTypeValue = "2";
                        break;
                    case 3:
                        periodTypeValue = "3";
                        break;
                }
                loadHistoryData(true);

            }
        });

        int[] iconResId = new int[]{R.color.dashboard_bg, R.color.dashboard_bg, R.color.dashboard_modal_end};
        period_tab_layout.setIndicatorStyle(iconResId, "FULL");

        int numWidth = getResources().getDisplayMetrics().widthPixels - InstallerUtils.dpToPx(getContext(), 6.0F) * 2;
        period_tab_layout.setTabData(numTypes, numWidth, R.color.dashboard_text_02, R.color.white);
        period_tab_layout.setTabOnClickListener(new MySkinTabLayout.OnTabClickListener() {
            @Override
            public void onTabClick(int position, View v) {

                // The request that loadHistoryData builds reads periodTypeValue and dateValue, not
                // typeValue.
                switch (position) {
                    case 0:
                        typeValue = "0";
                        break;

                    case 1:
                        typeValue = "1";
                        break;

                    case 2:
                        typeValue = "2";
                        break;

                }

                loadHistoryData(true);

            }
        });
    }


    /**
     * Finds the views, sets the date to today, wires the listeners and draws an initial chart. No
     * data is loaded here; loading waits for onCreateAnimation or a user action.
     */
    private void initViews(View view, LayoutInflater inflater) {
        type_tab_layout = view.findViewById(R.id.type_tab_layout);
        period_tab_layout = view.findViewById(R.id.period_tab_layout);
        LinearLayout current_date_layout = view.findViewById(R.id.current_date_layout);
        LinearLayout customKDataLayout = view.findViewById(R.id.customKDataLayout);
        last_time = view.findViewById(R.id.last_time);
        start_time_select = view.findViewById(R.id.start_time_select);
        current_date_text = view.findViewById(R.id.current_date_text);
        next_time = view.findViewById(R.id.next_time);
        lorsaTorChartView = view.findViewById(R.id.apChartView);
        refreshLayout = view.findViewById(R.id.chartRefreshLayout);
        current_not_data_text = view.findViewById(R.id.current_not_data_text);
        click_discharged = view.findViewById(R.id.click_discharged);
        click_charged = view.findViewById(R.id.click_charged);
        click_produced = view.findViewById(R.id.click_produced);
        click_consumed = view.findViewById(R.id.click_consumed);
        click_feedin = view.findViewById(R.id.click_feedin);
        click_purchase = view.findViewById(R.id.click_purchase);

        // 找到日期选择TextView并设置日期
        calendar = Calendar.getInstance();
        // dateValue and the date text both come from the same calendar, so they show the same day
        // at start.
        dateValue = DateUtils.formatCalendar(calendar, "yyyyMMdd");
        current_date_text.setText(DateUtils.formatCalendar(calendar, "yyyy-MM-dd"));
        // Today is the latest day that can be shown. updateNextButtonState enables the button once
        // an earlier day is chosen.
        next_time.setEnabled(false); // 默认禁用下一天按钮

        // 设置按钮点击事件
        last_time.setOnClickListener(onClickListener);
        start_time_select.setOnClickListener(onClickListener);
        next_time.setOnClickListener(onClickListener);

        //Tab布局初始化
        initTabLayouts();

        //刷新布局初始化
        initRefreshLayout();

        // 刷新图表
        refreshChart();
        // refreshChart above does nothing while aaChartModel is still null, as on the first view
        // creation. This line builds the model from the current categories and aaSeries so that it
        // can be drawn.
        updateChartModel(periodTypeValue);

        lorsaTorChartView.setIsClearBackgroundColor(true);
        lorsaTorChartView.aa_drawChartWithChartModel(aaChartModel);


    }

    //日期选择器
    private void showDatePicker() {

        // The latest selectable day is the calendar's day, split from its yyyy-MM-dd text.
        // Calendar months start at 0, so the month is reduced by one; for example, text month 03
        // becomes index 2.
        String[] dateArray = DateUtils.formatCalendar(calendar, "yyyy-MM-dd").split("-");

        // 日期选择器范围设置
        Calendar startDate = Calendar.getInstance();
        startDate.set(1970, 1, 1);

        Calendar endDate = Calendar.getInstance();
        endDate.set(Integer.parseInt(dateArray[0]), Integer.parseInt(dateArray[1]) - 1, Integer.parseInt(dateArray[2]));

        // On confirm, the chosen day replaces dateValue, the text and the next-button state are
        // updated, and a load with the dialog starts, the same steps the arrows take.
        TimePickerBuilder pvOptions = new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                dateValue = DateUtils.formatDate(date, "yyyyMMdd");
                current_date_text.setText(DateUtils.convertDateFormat(dateValue, "yyyy-MM-dd"));

                // 更新下一天按钮状态
                updateNextButtonState();
                loadHistoryData(true);
            }
        });

        pvOptions.setRangDate(startDate, endDate);
        pvOptions.setType(new boolean[]{true, true, true, false, false, false}); // 年月日
        // The wheels open on the calendar's day, not on the day currently shown.
        pvOptions.setDate(calendar);

        pvOptions.setSubmitText(getResources().getString(R.string.okInfo))
                .setCancelText(getResources().getString(R.string.cancel))
                .setCancelColor(SkinCompatResources.getColor(getContext(), R.color.dashboard_modal_start))
                .setBgColor(SkinCompatResources.getColor(getContext(), R.color.dashboard_bg))
                .setTitleBgColor(SkinCompatResources.getColor(getContext(), R.color.dashboard_bg))
                .setTextColorCenter(SkinCompatResources.getColor(getContext(), R.color.white))
                .setTextColorOut(SkinCompatResources.getColor(getContext(), R.color.dashboard_modal_start));

        TimePickerView pickerView = pvOptions.build();
        pickerView.show();


    }

    private void updateNextButtonState() {
        // A yyyyMMdd string read as a number keeps calendar order, because year, month and day
        // fill fixed places from most to least significant, so a larger number means a later day.
        // next is enabled only while the shown day is earlier than the calendar's day; an equal or
        // later day disables it.
        double  toDay = Double.parseDouble(DateUtils.formatCalendar(this.calendar, "yyyyMMdd"));
        // 比较选中的日期和今天的日期，如果选中的日期大于或等于今天日期则禁用下一按钮，否则启用下一按钮
        double current =  Double.parseDouble(this.dateValue.replace("-", ""));
        this.next_time.setEnabled(toDay > current);
    }

    /**
     * Parses a yyyyMMdd string, adds amount days with Calendar (which carries across month and
     * year ends) and formats the result back to yyyyMMdd. A string that fails to parse is printed,
     * and the method returns "".
     */
    public String shiftDate(String date, int amount) {
        Calendar calendar = Calendar.getInstance();;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US); // 定义日期格式
        try {
            calendar.setTime(sdf.parse(date)); // 解析传入的日期
            calendar.add(Calendar.DATE, amount); // 调整日期
            return sdf.format(calendar.getTime()); // 返回调整后的日期字符串
        } catch (Exception e) {
            System.out.println(e.toString());
            return "";
        }
    }

    @NonNull
    public void refreshChart() {
        //判空操作，图表模型尚未创建时不刷新
        if (aaChartModel != null) {
            // Rebuilds the model from the current fields and refreshes the existing chart in place
            // instead of drawing it anew.
            updateChartModel(periodTypeValue);
            lorsaTorChartView.aa_refreshChartWithChartModel(aaChartModel);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any replies still queued when the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    private boolean initialized = false;

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // The first entering transition loads with the dialog and sets initialized. Any other
        // call, whether an exit or a second enter, clears the flag, so the next entering
        // transition loads again.
        if (enter && !initialized) {
            initialized = true;
            loadHistoryData(true);
        } else {
            initialized = false;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 初始化Fragment
        View view = inflater.inflate(R.layout.fragment_ecu_history_energy, container, false);
        // The layout is inflated without being attached, because the fragment manager adds the
        // returned view to the container; initViews then works on that view.
        initViews(view, inflater);


        return view;
    }


}
