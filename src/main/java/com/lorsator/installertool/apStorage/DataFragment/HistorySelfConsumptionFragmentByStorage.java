/*
 * Shows, for the stored system and storage IDs, how a period's produced energy splits into
 * self-consumption and feed-in, as a donut chart. A tab picks the period (day, month, year or
 * lifetime), and the previous and next buttons or a date picker pick the day. Entering the
 * fragment, a tab or date change, or a pull to refresh each calls loadData, which queries
 * StorageApi on a worker thread. The reply comes back through handler, which drops stale replies;
 * showContent then turns the second row into two percentages for drawPieChart, or shows the empty
 * text. selectedDate, periodType and loadCount are the state these paths share.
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
import com.lorsator.installertool.ecuModel.chart.options.AADataLabels;
import com.lorsator.installertool.ecuModel.AAChartCoreLib.AAChartCreator.AASeriesElement;
import com.lorsator.installertool.ecuModel.base.BaseFragmentByEcu;
import com.lorsator.installertool.ecuModel.base.DataUtils;
import com.lorsator.installertool.ecuModel.base.DateUtils;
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

public class HistorySelfConsumptionFragmentByStorage extends BaseFragmentByEcu {
    private MySkinTabLayout tabLayout;
    private LinearLayout dateLayout;
    private ImageButton btnPrev, btnNext;
    private TextView dateText;
    private AAChartModel chartModel;
    private AAChartView chart;
    private RefreshLayout refreshLayout;
    /**
     * Set to the moment the views were built and never moved afterwards, so it is the latest day
     * the next button and the date picker allow.
     */
    private Calendar calendar;
    private TextView txtEmpty;
    /**
     * "0" to "3" follow the tab order: day, month, year, lifetime.
     */
    private String periodType = "0";
    /**
     * Rows from the latest accepted reply; only index 1 feeds the chart, and a single row is read
     * as a status row with an "error" field.
     */
    private List<Map<String, String>> results = new ArrayList<Map<String, String>>();
    /**
     * Always kept as yyyyMMdd; the month and year requests cut their prefixes from it.
     */
    private String selectedDate = "";
    /**
     * Numbers each load so handler can tell the newest reply from older ones still in flight.
     */
    private int loadCount = 0;
    /**
     * Set on an entering animation so the data loads once per entry and not on every animation.
     */
    private boolean isLoaded = false;
    /**
     * Index 0 is the self-consumption share and index 1 the feed-in share, both in percent; they
     * stay null until showContent fills them.
     */
    private Double[] percentages = new Double[2];

    public HistorySelfConsumptionFragmentByStorage() {
    }

    /**
     * Packs the two strings into the arguments bundle under the keys param1 and param2.
     */
    public static HistorySelfConsumptionFragmentByStorage newInstance(String param1, String param2) {
        HistorySelfConsumptionFragmentByStorage fragment = new HistorySelfConsumptionFragmentByStorage();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment's container attaches the returned
        // view itself.
        View rootView = inflater.inflate(R.layout.fragment_system_history, container, false);
        initViews(rootView, inflater);
        return rootView;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Any call other than a first enter, such as an exit or an enter while the flag is already
        // set, clears the flag, so the next enter loads again.
        if (enter && !isLoaded) {
            isLoaded = true;
            loadData(true);
        } else {
            isLoaded = false;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * showLoadingDialog is false for pull to refresh, where the refresh header already shows
     * progress; showContent dismisses the dialog in either case.
     */
    private void loadData(final boolean showLoadingDialog) {
        // Runs on the calling thread before the worker starts, so the rows of an earlier load are
        // gone before the new request goes out.
        results.clear();
        final Map<String, Object> params = new HashMap<String, Object>();
        // Both IDs are read from BaseApplication user info at call time, so a change of system or
        // storage takes effect on the next load.
        params.put("systemId", BaseApplication.getUserInfoValue("SystemId"));
        params.put("storageId", BaseApplication.getUserInfoValue("StorageId"));
        if (showLoadingDialog) {
            showLoadingDialog(getActivity());
        }
        // The API calls run on a plain worker thread. The result goes back through the handler, so
        // views are touched only on the thread that created the handler. The worker has its own
        // params and its own copies of periodType and selectedDate, so a tab or date change, or a
        // later load, made while it runs does not alter its request. Its rows come back in the
        // message, and only the latest load's reply is shown.
        final String periodType = this.periodType, selectedDate = this.selectedDate;
        // Pre-increment makes the first load number 1. If loads 3 and 4 overlap, a reply tagged 3
        // arriving after load 4 began fails the check in handler.
        final int loadNumber = ++loadCount;
        new Thread(new Runnable() {
            // Each load builds its own Message and startDate, so overlapping loads never share
            // one.
            Message msg = new Message();
            String startDate;

            @Override
            public void run() {
                StorageApi api = new StorageApi();
                // This relies on periodType being one of "0" to "3". Any other value sends the
                // message with no rows, which then shows the no-data state.
                switch (periodType) {
                    case "0":
                        params.put("date", selectedDate);
                        msg.obj = api.getDeviceDailyEnergy(params);
                        break;
                    case "1":
                        // For the second tab (month), start and end are the selected month, yyyyMM.
                        // Example: 20240110 gives 202401.
                        startDate = selectedDate;
                        params.put("start", startDate.substring(0, 6));
                        params.put("end", selectedDate.substring(0, 6));
                        msg.obj = api.getDeviceMonthlyEnergy(params);
                        break;
                    case "2":
                        startDate = selectedDate;
                        // For the third tab (year), start and end are the selected year, yyyy.
                        params.put("start", startDate.substring(0, 4));
                        params.put("end", selectedDate.substring(0, 4));
                        msg.obj = api.getDeviceYearlyEnergy(params);
                        break;
                    // The lifetime tab sends the selected year as both start and end, like the
                    // year tab, but calls getDeviceLastData.
                    case "3":
                        startDate = selectedDate;
                        params.put("start", startDate.substring(0, 4));
                        params.put("end", selectedDate.substring(0, 4));
                        msg.obj = api.getDeviceLastData(params);
                        break;
                }
                // arg1 carries the load number; what 0 is the only code handler acts on.
                msg.arg1 = loadNumber;
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Builds a new model from the current percentages each time, with the self-consumption slice
     * first in the first theme colour and the feed-in slice second. When called from initViews,
     * both values are still null.
     */
    private void drawPieChart() {
        String[] theme = {"#63d2ff", "#32d15a"};
        chartModel = new AAChartModel()
                .chartType("pie")
                .title("")
                .dataLabelsEnabled(true) //显示数据标签
                .colorsTheme(theme)
                .series(new AASeriesElement[]{new AASeriesElement()
                        .name("self")
                        .innerSize("50%") ///设置内部圆的半径在饼图内部的占比
                        .dataLabels(new AADataLabels()
                                .enabled(true) //显示数据标签
                                .useHTML(true)
                                .format("<b>{point.name}</b>: <br> {point.percentage:.1f} %"))
                        .data(new Object[][]{
                                {getString(R.string.system_summary_chart_label_self_consumption), percentages[0]},
                                {getString(R.string.system_summary_chart_label_feedin), percentages[1]},
                        }),
                });
        chart.aa_drawChartWithChartModel(chartModel);
    }

    /**
     * Called only from handler after a reply was accepted. Its work on the refresh header and the
     * loading dialog runs in both branches.
     */
    private void showContent(boolean show) {
        // A fresh array means the empty branch leaves both shares null, so a later refreshChart
        // does not redraw stale numbers.
        percentages = new Double[2];
        if (show) {
            // Reads row 1, which handler guarantees exists by calling this with true only when
            // there are at least two rows. Each value goes through DataUtils.sumToFixed with 3
            // before it is parsed.
            double produced = Double.parseDouble(DataUtils.sumToFixed(results.get(1).get("produced"), 3));
            double feedin = Double.parseDouble(DataUtils.sumToFixed(results.get(1).get("feedin"), 3));
            // Worked values: produced 10 and feed-in 2.5 give (10 − 2.5) / 10 × 100 = 75, so
            // feed-in is 25. Both zero counts as 100 self-consumption; produced zero with feed-in
            // non-zero gives 0, so feed-in is 100.
            double self_consumption = produced == 0 && feedin == 0 ?
                    100 : 0 == produced ? 0 : (produced - feedin) / produced * 100;
            double feedin_percent = 100 - self_consumption;
            percentages[0] = self_consumption;
            percentages[1] = feedin_percent;
            drawPieChart();
            chart.aa_refreshChartWithChartModel(chartModel);
            txtEmpty.setVisibility(View.GONE);
            chart.setVisibility(View.VISIBLE);
        } else {
            txtEmpty.setVisibility(View.VISIBLE);
            chart.setVisibility(View.GONE);
        }
        // Ends the pull-to-refresh animation whether or not data arrived.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
        dismissLoadingDialog();
    }

    /**
     * Only pull-down refresh is enabled; the refresh reloads the current period and date without
     * the loading dialog.
     */
    private void initRefresh() {
        refreshLayout.setRefreshHeader(new MaterialHeader(getContext()));
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadData(false);
            }
        });
    }

    private void initTabs() {
        List<String> items = new ArrayList<String>();
        items.add(getResources().getString(R.string.global_day));
        items.add(getResources().getString(R.string.system_summary_month));
        items.add(getResources().getString(R.string.system_summary_year));
        items.add(getResources().getString(R.string.system_summary_lifetime));
        // Tabs share the screen width minus 20 dp of margin on each side.
        tabLayout.setTabData(items, getResources().getDisplayMetrics().widthPixels - InstallerUtils.dpToPx(getContext(), 20.0F) * 2, R.color.tab_text, R.color.item_line);
        tabLayout.setTabOnClickListener(new MySkinTabLayout.OnTabClickListener() {
            @Override
            public void onTabClick(int position, View view) {
                // A position outside 0 to 3 keeps the previous period but still reloads.
                switch (position) {
                    case 0:
                        periodType = "0";
                        break;
                    case 1:
                        periodType = "1";
                        break;
                    case 2:
                        periodType = "2";
                        break;
                    case 3:
                        periodType = "3";
                        break;
                }
                loadData(true);
            }
        });
    }

    /**
     * Views must be looked up before the listeners and tabs are set. initRefresh and initTabs call
     * into refreshLayout and tabLayout, which are assigned here.
     */
    private void initViews(View view, LayoutInflater inflater) {
        tabLayout = (MySkinTabLayout) view.findViewById(R.id.tabLayout);
        LinearLayout toolbar = (LinearLayout) view.findViewById(R.id.toolbar);
        btnPrev = (ImageButton) view.findViewById(R.id.btn_prev);
        dateLayout = (LinearLayout) view.findViewById(R.id.date_layout);
        dateText = (TextView) view.findViewById(R.id.date_text);
        btnNext = (ImageButton) view.findViewById(R.id.btn_next);
        chart = (AAChartView) view.findViewById(R.id.aaChartView);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refresh_layout);
        txtEmpty = (TextView) view.findViewById(R.id.txt_empty);
        // The date starts at today, so the next button starts disabled; there is no later day to
        // move to.
        calendar = Calendar.getInstance();
        selectedDate = DateUtils.formatCalendar(calendar, "yyyyMMdd");
        dateText.setText(DateUtils.formatCalendar(calendar, "yyyy-MM-dd"));
        btnNext.setEnabled(false);
        btnPrev.setOnClickListener(clickListener);
        dateLayout.setOnClickListener(clickListener);
        btnNext.setOnClickListener(clickListener);
        initRefresh();
        initTabs();
        drawPieChart();
    }

    /**
     * The picker's range ends at the day held in calendar, so no future day can be chosen.
     */
    private void showDatePicker() {
        String[] strings = DateUtils.formatCalendar(calendar, "yyyy-MM-dd").split("-");
        Calendar startCal = Calendar.getInstance();
        startCal.set(1970, 1, 1);
        Calendar endCal = Calendar.getInstance();
        // Calendar months start at 0, hence the −1. For example, 2024-01-15 gives set(2024, 0,
        // 15).
        endCal.set(Integer.parseInt(strings[0]), Integer.parseInt(strings[1]) - 1, Integer.parseInt(strings[2]));
        TimePickerBuilder builder = new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                selectedDate = DateUtils.formatDate(date, "yyyyMMdd");
                dateText.setText(DateUtils.convertDateFormat(selectedDate, "yyyy-MM-dd"));
                updateNextButton();
                loadData(true);
            }
        })
                .setRangDate(startCal, endCal)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setDate(calendar)
                .setSubmitText(getResources().getString(R.string.global_select_date))
                .setCancelText(getResources().getString(R.string.ok))
                .setCancelColor(SkinCompatResources.getColor(getContext(), R.color.dialog_btn_text_color))
                .setBgColor(SkinCompatResources.getColor(getContext(), R.color.apsText_1))
                .setTitleBgColor(SkinCompatResources.getColor(getContext(), R.color.apsText_1))
                .setTextColorCenter(SkinCompatResources.getColor(getContext(), R.color.item_line))
                .setTextColorOut(SkinCompatResources.getColor(getContext(), R.color.dialog_btn_text_color));
        builder.build().show();
    }

    /**
     * Compares the two dates as yyyyMMdd numbers. With calendar at 20240115, a selected 20240114
     * enables next, while 20240115 disables it.
     */
    private void updateNextButton() {
        double selected = Double.parseDouble(DateUtils.formatCalendar(calendar, "yyyyMMdd"));
        double current = Double.parseDouble(selectedDate.replace("-", ""));
        if (selected <= current) {
            btnNext.setEnabled(false);
        } else {
            btnNext.setEnabled(true);
        }
    }

    /**
     * Prev and next move selectedDate by one day and reload; the date area opens the picker, which
     * reloads on its own once a date is chosen.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String newDate = "";
            if (v.getId() == R.id.btn_prev) {
                newDate = shiftDate(selectedDate, -1);
            } else if (v.getId() == R.id.btn_next) {
                newDate = shiftDate(selectedDate, 1);
            } else if (v.getId() == R.id.date_layout) {
                showDatePicker();
                return;
            } else {
                return;
            }
            // The text, selectedDate and button state are updated before loadData, which copies
            // selectedDate for its worker.
            dateText.setText(DateUtils.convertDateFormat(newDate, "yyyy-MM-dd"));
            selectedDate = newDate;
            updateNextButton();
            loadData(true);
        }
    };

    /**
     * Created with the thread that builds the fragment, so its callback and the view updates it
     * makes run there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // A reply that arrives after the fragment has left its activity is dropped.
            if (!isAdded()) return false;
            msg.getData();
            if (msg.what == 0 && msg.arg1 == loadCount) {
                results = (List<Map<String, String>>) msg.obj;
                // A null or empty reply shows the empty state plus a no-data toast.
                if (results == null || results.isEmpty()) {
                    showContent(false);
                    showToast(getResources().getString(R.string.global_no_data));
                    return false;
                } else if (results.size() > 1) {
                    showContent(true);
                    return false;
                } else {
                    // A single row is treated as a status row. An "error" of "2" gives the
                    // global_dps toast, and any other value except null or "0" gives no-data. In
                    // every case the empty state is shown.
                    showContent(false);
                    if (null != results.get(0).get("error") && !"0".equals(results.get(0).get("error"))) {
                        if ("2".equals(results.get(0).get("error"))) {
                            showToast(getResources().getString(R.string.global_dps));
                        } else {
                            showToast(getResources().getString(R.string.global_no_data));
                        }
                    }
                }
            }
            return false;
        }
    });

    /**
     * Adds amount days with Calendar, which carries over month and year ends; for example,
     * 20240101 with −1 gives 20231231. If date does not parse, the exception is printed and "" is
     * returned.
     */
    public String shiftDate(String date, int amount) {
        String newDate = "";
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd", Locale.US);
        try {
            calendar.setTime(fmt.parse(date));
            calendar.add(Calendar.DATE, amount); //+1向前一天，-1向后一天
            newDate = fmt.format(calendar.getTime());
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        return newDate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops replies still queued for handler so none is handled after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @NonNull
    public void refreshChart() {
        if (null != chartModel) {
            drawPieChart();
            chart.aa_refreshChartWithChartModel(chartModel);
        }
    }

}
