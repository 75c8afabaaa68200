/*
 * Shows a full-screen area-spline chart of six storage power curves (battery discharge and charge,
 * production, consumption, feed-in, purchase) for one selected day. The day arrives in the
 * launching intent's "datetime" extra in yyyy.MM.dd form, and the arrow buttons and date picker
 * change it. Every change goes through the refresh layout, whose listener calls loadData. loadData
 * fetches on a worker thread into the shared resultList, then the main-thread handler checks the
 * response codes and calls updateSeries, which rebuilds timeLabels and series and passes them to
 * drawChart. date and dateCompact must be kept in step, because the label shows one and the
 * request sends the other.
 */
package com.lorsator.installertool.apStorage.DataFragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.apStorage.api.StorageApi;
import com.lorsator.installertool.ecuModel.AAChartCoreLib.AAChartCreator.AAChartModel;
import com.lorsator.installertool.ecuModel.AAChartCoreLib.AAChartCreator.AASeriesElement;
import com.lorsator.installertool.ecuModel.AAChartCoreLib.AAChartCreator.AAChartView;
import com.lorsator.installertool.ecuModel.base.BaseActivityByEcu;
import com.lorsator.installertool.ecuModel.base.DataUtils;
import com.lorsator.installertool.util.InstallerUtils;
import com.lorsator.installertool.util.PreferenceUtils;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Field;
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

public class LineChartFullActivityByStorage extends BaseActivityByEcu {

    private RefreshLayout refreshLayout;

    private LinearLayout backLayout;

    private ImageButton prevButton;

    private ImageButton nextButton;

    private TextView dateText;

    private AAChartView chartView;

    private AAChartModel chartModel;

    /**
     * Response rows from the storage API, read by index: row 0 carries the "code" and "errCode"
     * status fields, and row 1 carries the curve strings under keys "T" and "SP0" to "SP5".
     */
    private List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();

    /**
     * date is the shown day as yyyy.MM.dd, dateCompact is the same day with the dots removed
     * (yyyyMMdd) for the request, and pointList is the comma-separated point names sent as
     * "point".
     */
    private String date = "", dateCompact = "", pointList = "";

    /**
     * Category labels for the x axis; the array keeps its length of 300 on every rebuild, so slots
     * past the real data stay null.
     */
    private String[] timeLabels = new String[300];

    private AASeriesElement[] series = new AASeriesElement[6];

    /**
     * Prev and next shift the day by one and the date text opens the picker; each path resets
     * date, the label and dateCompact before autoRefresh so that onRefresh reads the new
     * dateCompact.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.configBackBtnLayout) {
                finish();
            } else if (v.getId() == R.id.imageButtonLeft) {
                date = shiftDate(date, -1);
                dateText.setText(date);
                dateCompact = date.replace(".", "");
                refreshLayout.autoRefresh();
            } else if (v.getId() == R.id.imageButtonRight) {
                date = shiftDate(date, 1);
                dateText.setText(date);
                dateCompact = date.replace(".", "");
                refreshLayout.autoRefresh();
            } else if (v.getId() == R.id.textViewDate) {
                showDatePicker();
            }
        }
    };

    /**
     * Builds the request from stored user info and the point list, then calls the API off the main
     * thread and signals completion with what = 0; modAddress must be the compact yyyyMMdd day.
     */
    private void loadData(String modAddress) {
        // Cleared so the old curves are gone before the field is replaced by the worker's result.
        resultList.clear();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("systemId", BaseApplication.getUserInfoValue("SystemId"));
        params.put("storageId", BaseApplication.getUserInfoValue("StorageId"));
        params.put("point", Arrays.asList(pointList.split(",")));
        params.put("date", modAddress);

        new Thread(new Runnable() {
            // The message is taken from the handler when the Runnable is built, on the calling
            // thread, and is sent once after the call returns.
            Message message = handler.obtainMessage();
            @Override
            public void run() {
                StorageApi storageApi = new StorageApi();
                // Replaces the shared list from the worker thread; the handler reads it only after
                // this message arrives.
                resultList = storageApi.getDevicePowerCurveToday(params);
                message.what = 0;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage and every chart and toast call run on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // The refresh spinner is stopped on every result, whether or not data follows.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                }
                if (resultList != null && !resultList.isEmpty()) {
                    // Only a code of "1" counts as success; a missing or different code clears the
                    // chart and shows the string resource named "code_public_" plus that code,
                    // e.g. code "3" looks up R.string.code_public_3.
                    if (resultList.get(0).get("code") == null
                            || !"1".equals(resultList.get(0).get("code"))) {
                        updateSeries(false);
                        try {
                            String codeValue = String.valueOf(resultList.get(0).get("code"));
                            // The resource is found by reflection on R.string, so a code with no
                            // matching resource throws and just skips the toast.
                            Field field2 = R.string.class.getDeclaredField("code_public_" + codeValue);
                            showToast(getResources().getString(field2.getInt(R.string.class)));
                        } catch (Exception e) {
                            System.out.println(e.toString());
                        }
                        return;
                    }
                    // An errCode other than "0" stops here: "1", "500", "501" and "502" return
                    // without a toast and without redrawing, so the old chart stays; any other
                    // value toasts "errCode_public_" plus the code.
                    if (resultList.get(0).get("errCode") != null
                            && !"0".equals(resultList.get(0).get("errCode"))) {
                        if ("1".equals(resultList.get(0).get("errCode"))
                                || "500".equals(resultList.get(0).get("errCode"))
                                || "501".equals(resultList.get(0).get("errCode"))
                                || "502".equals(resultList.get(0).get("errCode"))) {
                            return;
                        }
                        String errCodeValue = "errCode_public_" + resultList.get(0).get("errCode");
                        try {
                            Field field2 = R.string.class.getDeclaredField(errCodeValue);
                            showToast(getResources().getString(field2.getInt(R.string.class)));
                        } catch (Exception e) {
                            System.out.println(e.toString());
                        }
                        return;
                    }
                    // Curves are drawn only when row 1 has a non-empty time string; any other path
                    // falls through to the zero chart below.
                    if (!String.valueOf(resultList.get(1).get("T")).isEmpty()) {
                        updateSeries(true);
                        return;
                    }
                }
                // Reached on an empty or null result and when the time string is empty.
                updateSeries(false);
            }
        }
    };

    /**
     * Turns row 1 into six Double arrays and timeLabels, or builds a short zero placeholder when
     * hasData is false, then always redraws.
     */
    private void updateSeries(boolean hasData) {
        Double[] dataDischarge = new Double[6],
                 dataCharge = new Double[6],
                 dataProduction = new Double[6],
                 dataConsumption = new Double[6],
                 dataFeedIn = new Double[6],
                 dataPurchase = new Double[6];

        // Fresh arrays so labels or series from an earlier day never leak into this draw.
        timeLabels = new String[timeLabels.length];
        series = new AASeriesElement[6];

        if (hasData) {
            // Power arrays are indexed by the length of time below, so each SP list must have at
            // least as many entries as T.
            String[] time = DataUtils.parseStringListOrDefault(String.valueOf(resultList.get(1).get("T")), ""),
                    powerDischarge = DataUtils.parseStringListOrDefault(String.valueOf(resultList.get(1).get("SP0")), "0"),
                    powerCharge = DataUtils.parseStringListOrDefault(String.valueOf(resultList.get(1).get("SP1")), "0"),
                    powerProduction = DataUtils.parseStringListOrDefault(String.valueOf(resultList.get(1).get("SP2")), "0"),
                    powerConsumption = DataUtils.parseStringListOrDefault(String.valueOf(resultList.get(1).get("SP3")), "0"),
                    powerFeedIn = DataUtils.parseStringListOrDefault(String.valueOf(resultList.get(1).get("SP4")), "0"),
                    powerPurchase = DataUtils.parseStringListOrDefault(String.valueOf(resultList.get(1).get("SP5")), "0");

            List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();

            for (int i = 0; i < time.length; i++) {
                Map<String, String> stringMap = new HashMap<String, String>();
                // Sort key is the compact day plus the time without its colon, e.g. yyyyMMdd with
                // "08:05" becomes yyyyMMdd0805, a 12-digit string that sorts numerically in time
                // order.
                stringMap.put("time", date.replace(".", "") + time[i].replace(":", ""));
                stringMap.put("powerDischarge", powerDischarge[i]);
                stringMap.put("powerCharge", powerCharge[i]);
                stringMap.put("powerProduction", powerProduction[i]);
                stringMap.put("powerConsumption", powerConsumption[i]);
                stringMap.put("powerFeedIn", powerFeedIn[i]);
                stringMap.put("powerPurchase", powerPurchase[i]);
                mapList.add(stringMap);
            }

            // Sorting the row maps keeps each time paired with its six values while putting the
            // points in order.
            DataUtils.sortStringMapsNumeric(mapList, "time");

            dataDischarge = new Double[mapList.size()];
            dataCharge = new Double[mapList.size()];
            dataProduction = new Double[mapList.size()];
            dataConsumption = new Double[mapList.size()];
            dataFeedIn = new Double[mapList.size()];
            dataPurchase = new Double[mapList.size()];

            for (int i = 0; i < mapList.size(); i++) {
                // Characters 8 to 12 of the key are the hour and minute, so yyyyMMdd0805 gives the
                // label "08:05".
                timeLabels[i] = mapList.get(i).get("time").substring(8, 10) + ":"
                        + mapList.get(i).get("time").substring(10, 12);
                // parseDouble throws on a non-numeric entry.
                dataDischarge[i] = Double.parseDouble(mapList.get(i).get("powerDischarge"));
                dataCharge[i] = Double.parseDouble(mapList.get(i).get("powerCharge"));
                dataProduction[i] = Double.parseDouble(mapList.get(i).get("powerProduction"));
                dataConsumption[i] = Double.parseDouble(mapList.get(i).get("powerConsumption"));
                dataFeedIn[i] = Double.parseDouble(mapList.get(i).get("powerFeedIn"));
                dataPurchase[i] = Double.parseDouble(mapList.get(i).get("powerPurchase"));
            }
        } else {
            // Six zero points labelled at 5-minute steps ending 20 minutes before now: i = 0 gives
            // now minus 45 minutes (300000 ms times -9), and i = 5 gives now minus 20 minutes.
            for (int i = 0; i < 6; i++) {
                Date now = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
                sdf.setTimeZone(TimeZone.getDefault());
                timeLabels[i] = sdf.format(now.getTime() + 300 * 1000 * (i - 9));
                dataDischarge[i] = 0.0;
                dataCharge[i] = 0.0;
                dataProduction[i] = 0.0;
                dataConsumption[i] = 0.0;
                dataFeedIn[i] = 0.0;
                dataPurchase[i] = 0.0;
            }
        }

        // Order here sets the legend order; each name comes from a string resource so it follows
        // the locale set in onCreate.
        series = new AASeriesElement[]{
                new AASeriesElement().name(getResources().getString(R.string.battery_discharge))
                        .data(dataDischarge).color("#27CFF3"),
                new AASeriesElement().name(getResources().getString(R.string.battery_charge))
                        .data(dataCharge).color("#98D352"),
                new AASeriesElement().name(getResources().getString(R.string.label_production))
                        .data(dataProduction).color("#27CFF3"),
                new AASeriesElement().name(getResources().getString(R.string.label_consumption))
                        .data(dataConsumption).color("#FF842B"),
                new AASeriesElement().name(getResources().getString(R.string.label_feed_in))
                        .data(dataFeedIn).color("#FF2600"),
                new AASeriesElement().name(getResources().getString(R.string.label_purchase))
                        .data(dataPurchase).color("#DEDEDE")
        };

        drawChart();
    }

    /**
     * Rebuilds the whole chart model from the current timeLabels and series fields.
     */
    private void drawChart() {
        chartModel = new AAChartModel()
                .title("")
                .subtitle("")
                .yAxisTitle("")
                .yAxisGridLineWidth(2f)
                .axesTextColor("#000000")
                .chartType("areaspline")
                .categories(timeLabels)
                .dataLabelsEnabled(false)
                .markerRadius(0f)   //折线的交接点的大小
                .markerSymbol("circle")
                .yAxisGridLineWidth(0f)    //y轴横向分割线宽度为0,即隐藏Y轴横向分割线)
                .series(series);

        // A cleared background lets the layout behind show through the chart.
        chartView.setIsClearBackgroundColor(true);
        chartView.aa_drawChartWithChartModel(chartModel);
    }

    /**
     * The refresh listener is the single place that starts a reload after the first load;
     * load-more is turned off because the chart has no paging.
     */
    private void initRefresh() {
        refreshLayout.setRefreshHeader(new com.scwang.smart.refresh.header.MaterialHeader(this));
        refreshLayout.setEnableLoadMore(false);

        //监听刷新事件
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Each refresh refetches the date currently selected. The date buttons and the
                // picker trigger this path by calling refreshLayout.autoRefresh() after updating
                // dateCompact.
                loadData(dateCompact);
            }
        });
    }

    /**
     * Order matters: views must be found before listeners and the date label are set, and
     * loadIntentDate must fill dateCompact before loadData sends it.
     */
    private void initViews() {
        refreshLayout = (RefreshLayout) findViewSafe(R.id.refreshLayout);
        backLayout = (LinearLayout) findViewSafe(R.id.configBackBtnLayout);
        prevButton = (ImageButton) findViewSafe(R.id.imageButtonLeft);
        nextButton = (ImageButton) findViewSafe(R.id.imageButtonRight);
        dateText = (TextView) findViewSafe(R.id.textViewDate);
        chartView = (AAChartView) findViewSafe(R.id.chartView);

        backLayout.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        dateText.setOnClickListener(clickListener);

        pointList = "MOD,STA,BS,SP0,SI0,SV0,SSOC0,CE0,RT0,DE0,SP0,SI0,SV0,SSOC0,CE0,RT0,DE0,SP1,SI1,SV1,SSOC1,CE1,RT1,DE1,SP2,SI2,SV2,SSOC2,CE2,RT2,DE2,SP3,SI3,SV3,SSOC3,CE3,RT3,DE3,SP4,SI4,SV4,SSOC4,CE4,RT4,DE4,SP5,SI5,SV5,SSOC5,CE5,RT5,DE5";

        Arrays.asList(pointList.split(","));
        // First draw uses the empty arrays so the chart view exists before any response.
        drawChart();
        loadIntentDate();
        // The first load is called directly rather than through autoRefresh, so no spinner is
        // shown for it.
        loadData(dateCompact);
        initRefresh();
    }

    /**
     * A chosen day is formatted as yyyy.MM.dd and follows the same update and refresh steps as the
     * arrow buttons.
     */
    private void showDatePicker() {
        new TimePickerBuilder(this,
                new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
                        LineChartFullActivityByStorage.this.date = simpleDateFormat.format(date);
                        LineChartFullActivityByStorage.this.dateText.setText(LineChartFullActivityByStorage.this.date);
                        LineChartFullActivityByStorage.this.dateCompact = LineChartFullActivityByStorage.this.date.replace(".", "");
                        LineChartFullActivityByStorage.this.refreshLayout.autoRefresh();
                    }
                }).build().show();
    }

    /**
     * Without extras, date stays empty, so the label is blank and the first request sends an empty
     * day.
     */
    private void loadIntentDate() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && !bundle.isEmpty()) {
            date = bundle.getString("datetime");
        }
        dateText.setText(date);
        dateCompact = date.replace(".", "");
    }

    /**
     * Parses yyyy.MM.dd, adds delta days and formats the result the same way; Calendar carries
     * over month and year ends, e.g. the last day of December plus 1 gives January 1 of the next
     * year. A string that does not parse yields "".
     */
    public String shiftDate(String dateString, int delta) {
        String targetDate = "";
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
        try {
            calendar.setTime(simpleDateFormat.parse(dateString));
            calendar.add(Calendar.DATE, delta);
            targetDate = simpleDateFormat.format(calendar.getTime());
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
        return targetDate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so the no-title and full-screen
        // flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_chart_full);
        setPortrait(false);
        String preference = PreferenceUtils.getPreference("language");
        Logger.d("Welcome first:" + preference);
        // An empty stored language falls back to the device locale code.
        if ("".equals(preference)) {
            preference = InstallerUtils.getLocaleCode(this);
        }
        // The locale is applied before initViews so the series names and toasts resolve in the
        // chosen language.
        InstallerUtils.setAppLocale(preference, this);
        initViews();
    }

}
