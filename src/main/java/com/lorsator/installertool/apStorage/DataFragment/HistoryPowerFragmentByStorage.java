/*
 * Shows one day of storage power history as a six-series spline chart with
 * previous/next/date-picker navigation and pull-to-refresh. bindViews wires the views, selects
 * today and draws an empty chart. A load runs when the entering animation is first created, on
 * each date change and on pull-to-refresh. loadData fetches on a background thread into the shared
 * dataList field and then posts to handler, which calls updateChart on the handler's thread to
 * rebuild categories and series and either redraw the chart or show the empty-chart text.
 * selectedDate and selectedDateCompact must always be changed together, and calendar stays fixed
 * at the day bindViews ran.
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
import com.lorsator.installertool.ecuModel.AAChartCoreLib.AAChartCreator.AAChartView;
import com.lorsator.installertool.ecuModel.AAChartCoreLib.AAChartCreator.AAChartModel;
import com.lorsator.installertool.ecuModel.base.BaseFragmentByEcu;
import com.lorsator.installertool.ecuModel.base.DateUtils;
import com.lorsator.installertool.ecuModel.base.DataUtils;
import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class HistoryPowerFragmentByStorage extends BaseFragmentByEcu {


    /**
     * Captured once in bindViews and never moved by navigation, so it acts as "today": the
     * picker's upper bound and the limit checked by updateNextButtonState.
     */
    private Calendar calendar;
    private TextView dateText,TVemptyChart;
    /**
     * Hyphenated form shown in dateText and fed to shiftDate; selectedDateCompact is the same day
     * without hyphens and is what loadData sends as "date".
     */
    private String selectedDate = "";
    private String selectedDateCompact = "";
    private LinearLayout datePickerLayout;
    private ImageButton nextDayButton;
    private ImageButton previousDayButton;
    private AAChartView chartView;
    /**
     * categories and series are read by buildChartModel when the model is built, so they must be
     * reassigned before it is called for new data to appear.
     */
    private String[] categories;
    private com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout;
    /**
     * Written by the worker thread in loadData and read by handler only after the message it posts
     * arrives, so the read follows the write for that load.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * Makes an entering animation trigger a load only when the flag is clear; any call that does
     * not load clears it, so the next entering animation loads again.
     */
    private boolean loaded = false;
    private String textColor="#000000";
    private AAChartModel chartModel;
    private com.lorsator.installertool.ecuModel.AAChartCoreLib.AAChartCreator.AASeriesElement[] series;

    /**
     * Six-slot arrays give the first buildChartModel call in bindViews non-null arrays, though
     * their elements are still null.
     */
    public HistoryPowerFragmentByStorage() {
        categories=new String[6];
        series=new com.lorsator.installertool.ecuModel.AAChartCoreLib.AAChartCreator.AASeriesElement[6];
    }


    /**
     * Pull-to-refresh reloads the currently selected day without the loading dialog; updateChart
     * later calls finishRefresh to stop the header.
     */
    private void initRefresh() {
        refreshLayout.setRefreshHeader(new com.scwang.smart.refresh.header.MaterialHeader(getContext()));
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshlayout) {
                loadData(false, selectedDateCompact);
            }
        });
    }

    /**
     * Finds the views, selects today, attaches the listeners and draws an initial chart.
     * refreshChart runs before buildChartModel here, so on this first call chartModel is still
     * null and it does nothing.
     */
    private void bindViews(View view) {

        LinearLayout lineDate = view.findViewById(R.id.line_date);
        previousDayButton = view.findViewById(R.id.btn_date_previous);
        datePickerLayout = view.findViewById(R.id.linear_date_picker);
        dateText = view.findViewById(R.id.text_date);
        nextDayButton = view.findViewById(R.id.btn_date_next);
        chartView = view.findViewById(R.id.chart);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        TVemptyChart = view.findViewById(R.id.tvEmptyChart);

        calendar = Calendar.getInstance();
        // Both strings come from the same Calendar, so the compact and hyphenated forms name the
        // same day.
        selectedDateCompact = DateUtils.formatCalendar(calendar, "yyyyMMdd");
        selectedDate = DateUtils.formatCalendar(calendar, "yyyy-MM-dd");
        dateText.setText(selectedDate);
        // Today is selected and the picker ends at today, so there is no later day to move to yet.
        nextDayButton.setEnabled(false);

        previousDayButton.setOnClickListener(clickListener);
        datePickerLayout.setOnClickListener(clickListener);
        nextDayButton.setOnClickListener(clickListener);

        initRefresh();

        refreshChart();
        buildChartModel();
        chartView.setIsClearBackgroundColor(true);
        chartView.aa_drawChartWithChartModel(chartModel);
    }


    /**
     * Stores the two strings under "param1" and "param2"; onCreate reads them without keeping the
     * values.
     */
    public static HistoryPowerFragmentByStorage newInstance(String param1, String param2) {
        HistoryPowerFragmentByStorage fragment = new HistoryPowerFragmentByStorage();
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
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_history_power, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Loading here rather than in onCreateView waits until the fragment starts its entering
     * transition. An exit, or an enter while the flag is already set, only clears the flag.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        if (enter && !loaded) {
            loaded = true;
            loadData(true, selectedDateCompact);
        } else {
            loaded = false;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * The previous and next buttons move one day through shiftDate, derive the compact form by
     * stripping hyphens, recompute the next button and reload with the dialog; the date row opens
     * the picker instead.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_date_previous) {
                String date = shiftDate(selectedDate, -1);
                dateText.setText(date);
                selectedDate = date;
                selectedDateCompact = selectedDate.replace("-", "");
                updateNextButtonState();
                loadData(true, selectedDateCompact);
            } else if (v.getId() == R.id.btn_date_next) {
                String date = shiftDate(selectedDate, 1);
                dateText.setText(date);
                selectedDate = date;
                selectedDateCompact = selectedDate.replace("-", "");
                updateNextButtonState();
                loadData(true, selectedDateCompact);
            } else if (v.getId() == R.id.linear_date_picker) {
                showDatePicker();
            }
        }
    };

    /**
     * Builds a year/month/day picker whose range ends at the day held in calendar and whose
     * initial selection is that day, not the currently selected one.
     */
    private void showDatePicker() {
        String currentYmDateStr = DateUtils.formatCalendar(calendar, "yyyy-MM-dd");
        String[] ymd = currentYmDateStr.split("-");
        Calendar startDate = Calendar.getInstance();
        startDate.set(1970, 1, 1);
        Calendar endDate = Calendar.getInstance();
        // Calendar months are zero-based, so the parsed month is reduced by one: a "03" month
        // becomes 2.
        endDate.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        TimePickerBuilder builder = new TimePickerBuilder(getActivity(), new com.bigkoo.pickerview.listener.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {

                // Both strings are formatted from the same picked Date, keeping them in step
                // before the reload.
                selectedDate = DateUtils.formatDate(date, "yyyy-MM-dd");
                dateText.setText(selectedDate);
                selectedDateCompact = DateUtils.formatDate(date, "yyyyMMdd");
                updateNextButtonState();
                loadData(true, selectedDateCompact);
            }
        });

        builder.setRangDate(startDate, endDate);

        // The six flags show only the year, month and day wheels and hide hour, minute and second.
        builder.setType(new boolean[]{true, true, true, false, false, false});
        builder.setDate(calendar);
        builder.setSubmitText(getResources().getString(com.lorsator.installertool.R.string.TextYearMonthSelector));
        builder.setCancelText(getResources().getString(com.lorsator.installertool.R.string.TextChart_DatePickerCancelBtn));
        builder.setCancelColor(skin.support.content.res.SkinCompatResources.getColor(getContext(), R.color.cor_button_teal));
        builder.setBgColor(skin.support.content.res.SkinCompatResources.getColor(getContext(), R.color.cor_backgroup));
        builder.setTitleBgColor(skin.support.content.res.SkinCompatResources.getColor(getContext(), R.color.cor_backgroup));
        builder.setTextColorCenter(skin.support.content.res.SkinCompatResources.getColor(getContext(), R.color.cor_bg_color));
        builder.setTextColorOut(skin.support.content.res.SkinCompatResources.getColor(getContext(), R.color.cor_title_bg));

        builder.build().show();
    }

    /**
     * Both values are fixed-width yyyyMMdd digits, so numeric order matches calendar order. If
     * today is one day after the selected day, today's number is larger and next is enabled; when
     * they are equal, next is disabled.
     */
    private void updateNextButtonState() {
        String formatDateStr = DateUtils.formatCalendar(calendar, "yyyyMMdd");
        if (Double.parseDouble(formatDateStr) <= Double.parseDouble(selectedDate.replace("-", ""))) {
            nextDayButton.setEnabled(false);
        } else {
            nextDayButton.setEnabled(true);
        }
    }

    /**
     * Builds the request from the stored system and storage ids, the list of point names split on
     * commas, and the compact date. It then fetches on a new thread so the network call stays off
     * the UI thread, and signals completion with message code 0.
     */
    private void loadData(final boolean isShowDialog, final String date) {
        if (isShowDialog) {
            showLoadingDialog(getActivity());
        }

        final Map<String, Object> params = new HashMap<>();
        params.put("systemId", BaseApplication.getUserInfoValue("SystemId"));
        params.put("storageId", BaseApplication.getUserInfoValue("StorageId"));
        params.put("point", Arrays.asList(
                "MOD,STA,BS,SP0,SI0,SV0,SSOC0,CE0,RT0,DE0,SP0,SI0,SV0,SSOC0,CE0,RT0,DE0,SP1,SI1,SV1,SSOC1,CE1,RT1,DE1,SP2,SI2,SV2,SSOC2,CE2,RT2,DE2,SP3,SI3,SV3,SSOC3,CE3,RT3,DE3,SP4,SI4,SV4,SSOC4,CE4,RT4,DE4,SP5,SI5,SV5,SSOC5,CE5,RT5,DE5".split(",")));
        params.put("date",date );

        new Thread(new Runnable() {
            // Each call creates a new Runnable, so each load sends its own Message object.
            Message message = new Message();
            @Override
            public void run() {
                Bundle data = new Bundle();
                StorageApi storageApi=new StorageApi();
                dataList = storageApi.getHistoryData(params);

                message.what = 0;
                message.setData(data);
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Created without an explicit Looper, so it uses the Looper of the thread that constructs the
     * fragment, and callbacks run there, where views may be touched.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // A reply that arrives after the fragment has left its activity is dropped.
            if (!isAdded()) return false;
            Bundle data = msg.getData();
            if (msg.what == 0) {
                // A null or empty result hides the chart and shows a toast. A single-element list
                // also hides the chart but without the toast, because updateChart reads the series
                // from index 1.
                if (dataList == null || dataList.isEmpty()) {
                    updateChart(false);
                    showToastRes(R.string.msg_no_data_and_tidle);
                    return false;
                } else if (dataList.size() > 1) {
                    updateChart(true);
                } else {
                    updateChart(false);
                }
            }
            return false;
        }
    });



    /**
     * Assembles a spline chart model with a "W" tooltip suffix, no markers or data labels and a
     * legend, from the current categories and series fields.
     */
    private void buildChartModel() {
        chartModel = new AAChartModel()
                .title("")
                .subtitle("")
                .yAxisGridLineWidth(0f)
                .xAxisGridLineWidth(0f)
                .yAxisTitle("")
                .tooltipValueSuffix("W")
                .axesTextColor(textColor)
                .chartType("spline")
                .categories(categories)
                .dataLabelsEnabled(false)
                .legendEnabled(true)
                .markerRadius(0f)
                .markerSymbol("circle")
                .gradientColorEnable(true)
                .backgroundColor(R.color.cor_backgroup)
                .series(series);
    }

    /**
     * With data, element 1 of dataList supplies the "T" time list and the SP0 to SP5 value lists.
     * Rows are built per time entry, sorted by time, and turned into category labels and six
     * numeric series. Without data, placeholder labels are computed and the empty-chart text
     * replaces the chart. Both paths end the refresh and the dialog.
     */
    private void updateChart(boolean hasData) {
        Double[] values = new Double[6];
        categories = new String[6];
        series=new com.lorsator.installertool.ecuModel.AAChartCoreLib.AAChartCreator.AASeriesElement[6];
        if (hasData) {
            String[] time = DataUtils.parseStringListOrDefault(String.valueOf(dataList.get(1).get("T")), "");

            String[] sp0 = DataUtils.parseStringListOrDefault(String.valueOf(dataList.get(1).get("SP0")), "0");
            String[] sp1 = DataUtils.parseStringListOrDefault(String.valueOf(dataList.get(1).get("SP1")), "0");
            String[] sp2 = DataUtils.parseStringListOrDefault(String.valueOf(dataList.get(1).get("SP2")), "0");
            String[] sp3 = DataUtils.parseStringListOrDefault(String.valueOf(dataList.get(1).get("SP3")), "0");
            String[] sp4 = DataUtils.parseStringListOrDefault(String.valueOf(dataList.get(1).get("SP4")), "0");
            String[] sp5 = DataUtils.parseStringListOrDefault(String.valueOf(dataList.get(1).get("SP5")), "0");


            List<Map<String, String>> mapList = new ArrayList<>();

            // Each time entry is paired with the same index in every SP list, so each value list
            // must be at least as long as the time list.
            for (int i = 0; i < time.length; i++) {
                Map<String, String> map = new HashMap<>();
                // Colons are removed so the time sorts as a number: "08:15" becomes "0815".
                map.put("time", time[i].replace(":", ""));
                map.put("powerDischarge", sp0[i]);
                map.put("powerCharge", sp1[i]);
                map.put("powerProduction", sp2[i]);
                map.put("powerConsumption", sp3[i]);
                map.put("powerFeedIn", sp4[i]);
                map.put("powerPurchase", sp5[i]);
                mapList.add(map);
            }

            categories = new String[mapList.size()];
            // Sorting the rows together keeps each time's six values aligned while the order is
            // fixed.
            DataUtils.sortStringMapsNumeric(mapList, "time");

            Double[] dataDischarge = new Double[mapList.size()];
            Double[] dataCharge = new Double[mapList.size()];
            Double[] dataProduction = new Double[mapList.size()];
            Double[] dataConsumption = new Double[mapList.size()];
            Double[] dataFeedIn = new Double[mapList.size()];
            Double[] dataPurchase = new Double[mapList.size()];

            for (int i = 0; i < mapList.size(); i++) {
                // Rebuilds the label from the first four digits: "0815" becomes "08:15", which
                // needs at least four digits per entry.
                categories[i] = mapList.get(i).get("time").substring(0, 2) + ":" + mapList.get(i).get("time").substring(2, 4);
                dataDischarge[i] = Double.parseDouble(mapList.get(i).get("powerDischarge"));
                dataCharge[i] = Double.parseDouble(mapList.get(i).get("powerCharge"));
                dataProduction[i] = Double.parseDouble(mapList.get(i).get("powerProduction"));
                dataConsumption[i] = Double.parseDouble(mapList.get(i).get("powerConsumption"));
                dataFeedIn[i] = Double.parseDouble(mapList.get(i).get("powerFeedIn"));
                dataPurchase[i] = Double.parseDouble(mapList.get(i).get("powerPurchase"));
            }
            // Series order differs from the SP order: charge (SP1) comes first, then discharge
            // (SP0), then SP2 to SP5.
            series = new com.lorsator.installertool.ecuModel.AAChartCoreLib.AAChartCreator.AASeriesElement[]{
                    new com.lorsator.installertool.ecuModel.AAChartCoreLib.AAChartCreator.AASeriesElement()
                            .name(getResources().getString(R.string.title_ePower))
                            .data(dataCharge)
                            .color("#be5af2"),
                    new com.lorsator.installertool.ecuModel.AAChartCoreLib.AAChartCreator.AASeriesElement()
                            .name(getResources().getString(R.string.title_dPower))
                            .data(dataDischarge)
                            .color("#ff8200"),
                    new com.lorsator.installertool.ecuModel.AAChartCoreLib.AAChartCreator.AASeriesElement()
                            .name(getResources().getString(R.string.title_yPower))
                            .data(dataProduction)
                            .color("#b46445"),
                    new com.lorsator.installertool.ecuModel.AAChartCoreLib.AAChartCreator.AASeriesElement()
                            .name(getResources().getString(R.string.title_lPower))
                            .data(dataConsumption)
                            .color("#63d2ff"),
                    new com.lorsator.installertool.ecuModel.AAChartCoreLib.AAChartCreator.AASeriesElement()
                            .name(getResources().getString(R.string.title_pPower))
                            .data(dataFeedIn)
                            .color("#32d15a"),
                    new com.lorsator.installertool.ecuModel.AAChartCoreLib.AAChartCreator.AASeriesElement()
                            .name(getResources().getString(R.string.title_gPower))
                            .data(dataPurchase)
                            .color("#ff375f")};
            // The model must be rebuilt because it took the previous categories and series arrays
            // when it was built.
            buildChartModel();
            chartView.aa_refreshChartWithChartModel(chartModel);
            TVemptyChart.setVisibility((View.GONE));
            chartView.setVisibility(View.VISIBLE);
        } else {
            for (int i = 0; i < 6; i++) {
                Date time = new Date();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.US);
                simpleDateFormat.setTimeZone(TimeZone.getDefault());

                // Offsets are (i-9)*300*1000 ms: i=0 gives 2,700,000 ms, or 45 minutes before now,
                // and i=5 gives 20 minutes before now.
                categories[i] = simpleDateFormat.format(time.getTime() + (i-9) * 300 * 1000);
                values[i] = 0.0;
            }
            TVemptyChart.setVisibility((View.VISIBLE));
            chartView.setVisibility(View.GONE);
        }
        // Only an active pull-to-refresh is finished, so a load started from the buttons or picker
        // leaves the header alone.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
        dismissLoadingDialog();
    }

    /**
     * Parses a yyyy-MM-dd string, adds dateLen days through Calendar so month and year boundaries
     * roll over (the day after a month's last day is the next month's first), and reformats it. On
     * a parse failure the exception is printed and the empty string is returned, since the return
     * in finally always supplies the result.
     */
    @SuppressWarnings("finally")
    public String shiftDate(String srcDate, int dateLen) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String time = "";
        try {
            c.setTime(sd.parse(srcDate));
            c.add(Calendar.DATE, dateLen);
            time = sd.format(c.getTime());
        } catch (Exception ex) {
            System.out.println(ex.toString());
        } finally {
            return time;
        }
    }

    /**
     * Drops messages still queued for handler once the fragment is destroyed, so no chart update
     * runs afterwards from those messages.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Rebuilds the model from the current fields and redraws it, but only after a model exists.
     */
    @NonNull
    public void refreshChart() {
        if (chartModel != null) {
            buildChartModel();
            chartView.aa_refreshChartWithChartModel(chartModel);
        }
    }
}
