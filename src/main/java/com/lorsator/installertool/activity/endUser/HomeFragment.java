/*
 * Shows the signed-in end user's home dashboard: a rotating picture pager, location and live
 * clock, production summary figures, a system alarm list, and an ECharts chart in a WebView that
 * switches between today's power curve and a 30-day energy bar chart. onCreateView inflates the
 * layout and creates the loading dialog. onActivityCreated fetches the user named in the
 * activity's intent, checks meter support, stores that user in BaseApplication and posts code 10,
 * which binds every view and starts the data loads. Network callbacks write their results into
 * shared fields (user, systemStatus, summaryData, powerOnData) and post numeric codes to one
 * handler, which does all UI work on the main thread. Codes 2 and 8 re-post themselves to keep the
 * clock and picture rotation running.
 */
package com.lorsator.installertool.activity.endUser;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.MainActivity;
import com.lorsator.installertool.activity.LoadingDialog;
import com.lorsator.installertool.adapter.BaseListAdapter;
import com.lorsator.installertool.adapter.holder.RefreshStateHolder;
import com.lorsator.installertool.message.MessageHandler;
import com.lorsator.installertool.net.DefaultResponseCallback;
import com.lorsator.installertool.net.RequesterHolder;
import com.lorsator.installertool.net.ResponseCodes;
import com.lorsator.installertool.listeners.DebouncedClickListener;
import com.lorsator.installertool.listeners.callbacks.RefreshDataListener;
import com.lorsator.installertool.util.CountryStateUtil;
import com.lorsator.installertool.util.ChartTooltipScripts;
import com.lorsator.installertool.util.GsonHelper;
import com.lorsator.installertool.util.ImageLoaderHelper;
import com.lorsator.installertool.util.InstallerUtils;
import com.lorsator.installertool.po.BaseData;
import com.lorsator.installertool.po.ECUPowerOnCurrentDay;
import com.lorsator.installertool.po.FullMeter;
import com.lorsator.installertool.po.FullUser;
import com.lorsator.installertool.po.SystemStatus;
import com.lorsator.installertool.po.User;
import com.lorsator.installertool.view.TabView;
import com.lorsator.installertool.view.UltimateRefreshView;
import com.lorsator.installertool.view.WebView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Views are found only when code 10 is handled, so any handler code that touches a view field must
 * not run before code 10.
 */
public class HomeFragment extends Fragment {
    private ViewPager2 picturePager;
    private TextView locationText;
    private TextView timeText;
    private TextView capacityValueText;
    private TextView powerText;
    private TextView powerSubText;
    private WebView chartWebView;
    private TabView tabView;
    private View normalStatusView;
    private View alarmStatusView;
    private RecyclerView recyclerView;
    private TextView maxValueText;
    private TextView maxUnitText;
    private TextView chartTitle;
    private TextView totalValueText;
    private TextView totalUnitText;
    private TextView chartSubtitle;
    private TextView totalText;
    private TextView totalSubText;
    private TextView co2Text;
    private TextView co2SubText;
    private TextView treeText;
    private TextView treeSubText;
    private UltimateRefreshView refreshView;
    private TextView userNameText;
    private TextView capacityText;
    private FullUser user;
    /**
     * dateTimeFormat and dateFormat are given the user's time zone in code 10 and are read only
     * through getTimeZone() when passed to InstallerUtils.formatDateInZone; their own patterns are
     * not used for that output.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * timeFormat and monthDayFormat are pinned to GMT+08:00 in code 10 and format the chart's
     * x-axis labels directly.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd");
    // UI updates are dispatched by message code
    private MessageHandler handler = new MessageHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // When the fragment has no activity, nothing is drawn and codes 2 and 8 are not
            // re-posted, so the clock and rotation loops end there.
            if (getActivity() == null) {
                return true;
            }
            // Code 2 comes from updateTime itself, which schedules the next tick one second later.
            if (msg.what == 2) {
                updateTime();
            } else if (msg.what == 1) {
                // Code 1 is posted by loadSummary only after summaryData holds a non-null map.
                bindSummary();
            } else if (msg.what == 3) {
                // Codes 3 and 4 are posted when the daily or period request finishes, and draw
                // from whatever powerOnData holds at that moment.
                showDailyChart();
            } else if (msg.what == 4) {
                showAverageChart();
            } else if (msg.what == 5) {
                // Code 5 is posted by every loader's onFinish, so one pull-to-refresh can receive
                // it several times.
                refreshView.finishRefresh();
            } else if (msg.what == 6) {
                // Code 6 calls the chart page's showLoading with the BrowserTitle string placed
                // inside single quotes in the script.
                chartWebView.evaluateJavascript("javascript:showLoading('"+getResources().getString(R.string.BrowserTitle)+"')", null);
            } else if (msg.what == 7) {
                updateSystemStatus();
            }else if (msg.what == 8) {
                // Shows page pictureIndex, then advances it and wraps to 0 at the list size; with
                // three pictures the pages shown are 0, 1, 2, 0, and so on.
                if (user != null && user.getPictureList() != null) {
                    picturePager.setCurrentItem(pictureIndex);
                    pictureIndex++;
                    if (pictureIndex >= user.getPictureList().size()) {
                        pictureIndex = 0;
                    }
                }
                // The next rotation step is scheduled even when user or its picture list is null,
                // so the loop keeps running until the fragment detaches.
                handler.sendEmptyMessageDelayed(8, 5000);
            } else if (msg.what == 9){
                // Code 9 follows loadUserInfo replacing user. The pager's default background image
                // is shown only when the new picture list is null or empty.
                if (user != null) {
                    pictureAdapter.setItems(user.getPictureList());
                    if(user != null && user.getPictureList() != null && user.getPictureList().size() > 0){
                        picturePager.setBackground(null);
                    }else{
                        picturePager.setBackgroundResource(R.mipmap.background);
                    }
                }
            }else if(msg.what == 10){
                // Code 10 is handled once, after onActivityCreated has stored the fetched user. It
                // relies on getView() being non-null, which holds after onCreateView has returned.
                picturePager = getView().findViewById(R.id.picturePager);
                locationText = (TextView) getView().findViewById(R.id.locationText);
                timeText = (TextView) getView().findViewById(R.id.timeText);
                capacityValueText = (TextView) getView().findViewById(R.id.capacityValueText);
                capacityText = (TextView) getView().findViewById(R.id.capacityText);
                powerText = (TextView) getView().findViewById(R.id.powerText);
                powerSubText = (TextView) getView().findViewById(R.id.powerSubText);
                chartWebView = getView().findViewById(R.id.chartWebView);
                tabView = (TabView) getView().findViewById(R.id.tabView);
                normalStatusView = getView().findViewById(R.id.normalStatusView);
                alarmStatusView = getView().findViewById(R.id.alarmStatusView);
                recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
                maxValueText = (TextView) getView().findViewById(R.id.maxValueText);
                maxUnitText = (TextView) getView().findViewById(R.id.maxUnitText);
                chartTitle = (TextView) getView().findViewById(R.id.chartTitle);
                totalValueText = (TextView) getView().findViewById(R.id.totalValueText);
                totalUnitText = (TextView) getView().findViewById(R.id.totalUnitText);
                chartSubtitle = (TextView) getView().findViewById(R.id.chartSubtitle);
                totalText = (TextView) getView().findViewById(R.id.totalText);
                totalSubText = (TextView) getView().findViewById(R.id.totalSubText);
                co2Text = (TextView) getView().findViewById(R.id.co2Text);
                co2SubText = (TextView) getView().findViewById(R.id.co2SubText);
                treeText = (TextView) getView().findViewById(R.id.treeText);
                treeSubText = (TextView) getView().findViewById(R.id.treeSubText);
                refreshView = getView().findViewById(R.id.refreshView);
                userNameText = getView().findViewById(R.id.userNameText);

                ((MainActivity) getActivity()).updateInstallerName(true, BaseApplication.getLastUser().getUser().getUserName());
                // The status text map must exist before statusAdapter binds its first row.
                initStatusMessages();
                // Tab 0 is the daily chart and tab 1 is the period chart. selectedTab holds the
                // label text, and each dispatch compares it with tabNames.get(0) using equals.
                tabNames.add(getActivity().getString(R.string.tab_title0));
                tabNames.add(getActivity().getString(R.string.tab_title1));
                selectedTab = tabNames.get(0);
                TabView.TabAdapter<String> tabAdapter = new TabView.TabAdapter<String>() {
                    @Override
                    public View createView(String item) {
                        View view = View.inflate(getActivity(),R.layout.item_chart_tab, null);
                        ((AppCompatTextView)view.findViewById(R.id.tabTxt)).setText(item);
                        if (item.equals(tabNames.get(0))){
                            view.setBackground(getActivity().getDrawable(R.drawable.shape_005c6d_radius_50_s));
                            ((TextView)view.findViewById(R.id.tabTxt)).setTextColor(getActivity().getColor(R.color.colorWhite));
                        }
                        return view;
                    }
                    @Override
                    public void onItemSelected(List<View> list, View view, String item) {
                        selectedTab = item;
                        for (View v : list){
                            v.setBackground(getActivity().getDrawable(R.drawable.shape_d9dee0_radius_30));
                            ((TextView)v.findViewById(R.id.tabTxt)).setTextColor(getActivity().getColor(R.color.colorText5));
                        }
                        view.setBackground(getActivity().getDrawable(R.drawable.shape_005c6d_radius_50_s));
                        ((TextView)view.findViewById(R.id.tabTxt)).setTextColor(getActivity().getColor(R.color.colorWhite));
                        if (item.equals(tabNames.get(0))){
                            loadDailyData();
                        }else{
                            loadPeriodData();
                        }
                    }
                };
                tabAdapter.setItems(tabNames);
                tabView.setAdapter(tabAdapter);
                // The first chart load happens in onPageFinished, so the page's JavaScript
                // functions (setOption, clear, showMessage, showLoading) exist before any loader
                // calls them.
                chartWebView.loadUrl("file:///android_asset/chart/chart2.html");
                chartWebView.setOnPageFinishedListener(new WebView.PageFinishedListener() {
                    @Override
                    public void onPageFinished(android.webkit.WebView webView, String s) {
                        if (selectedTab.equals(tabNames.get(0))){
                            loadDailyData();
                        }else{
                            loadPeriodData();
                        }
                    }
                });

                // Each row is a map with "status" and "ecuId". A status code missing from
                // statusMessages leaves the row text unset. Example: at position 0 with ecuId "E1"
                // and status "A02", the row reads "1.E1 " followed by the over-voltage string.
                statusAdapter = new BaseListAdapter<Map<String,String>>(getActivity()) {
                    @Override
                    public int getLayoutId(int position) {
                        return R.layout.item_new_alarm;
                    }

                    @Override
                    protected void bindItem(View view, Map<String, String> item, int position) {
                        TextView alarmTxt = ((TextView)view.findViewById(R.id.alarmTxt));
                        if (statusMessages.get(item.get("status")) != null){
                            String ecuId = item.get("ecuId");
                            alarmTxt.setText(position + 1 + "." + ecuId +" "+ getString(statusMessages.get(item.get("status"))));
                        }
                    }
                };
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity())); // 布局管理器。
                recyclerView.setAdapter(statusAdapter); // 设置Adapter
                // Suppressing layout on the alarm list stops RecyclerView layout and scroll calls
                // until suppression is turned off again.
                recyclerView.suppressLayout(true);

                // Item views are built in code by createItemView, each one a full-size ImageView
                // scaled with FIT_CENTER.
                pictureAdapter = new BaseListAdapter<String>(getActivity()) {
                    @Override
                    public int getLayoutId(int position) {
                        return 0;
                    }

                    @Override
                    public View createItemView(int position) {
                        ImageView img = new ImageView(getActivity());
                        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        return img;
                    }

                    @Override
                    protected void bindItem(View view, String item, int position) {
                        // Each item is a picture name appended to a fixed image path and loaded
                        // through ImageLoader with the options from
                        // ImageLoaderHelper.createNoCacheOptions().
                        ImageLoader.getInstance().displayImage("https://photo.solarportal.example:443/pictures/compress_map_500x275/" + item, (ImageView) view, ImageLoaderHelper.createNoCacheOptions());
                    }
                };
                picturePager.setAdapter(pictureAdapter);

                // This is the user that onActivityCreated stored in BaseApplication just before
                // posting code 10.
                user = BaseApplication.getLastUser();
                handler.sendEmptyMessageDelayed(8, 5000);
                // When the stored zone text contains ")", only the text between the first "(" and
                // that ")" is passed on. For example, "(GMT+05:30) Kolkata" becomes "GMT+05:30";
                // text without ")" is passed on unchanged.
                TimeZone timeZone = InstallerUtils.getTimeZone(BaseApplication.getLastUser().getTimezone().contains(")") ? BaseApplication.getLastUser().getTimezone().substring(BaseApplication.getLastUser().getTimezone().indexOf("(") + 1, BaseApplication.getLastUser().getTimezone().indexOf(")")) : BaseApplication.getLastUser().getTimezone());
                dateTimeFormat.setTimeZone(timeZone);
                dateFormat.setTimeZone(timeZone);
                monthDayFormat.setTimeZone(InstallerUtils.getTimeZone("GMT+08:00"));
                timeFormat.setTimeZone(InstallerUtils.getTimeZone("GMT+08:00"));
                // Resolves the state from the user's country id and state code so that a localized
                // state name can be shown.
                HashMap<String, String> map = new HashMap<>();
                map.put("country_id", BaseApplication.getLastUser().getUser().getCountry());
                map.put("state_code", BaseApplication.getLastUser().getUser().getState_code());
                HashMap<String, String> areaMap = CountryStateUtil.findState(getActivity(), map);
                User loginUser = BaseApplication.getLastUser().getUser();
                // When the country is "1" and the state code is "71", the state segment is left
                // out of the address.
                boolean isInternalUser = "1".equals(loginUser.getCountry()) && "71".equals(loginUser.getState_code());
                boolean isChineseLanguage = "zh_CN".equals(BaseApplication.getLanguage());
                CountryStateUtil.getLocalizedValue(areaMap, "country");
                String state = CountryStateUtil.getLocalizedValue(areaMap, "state");
                String city = BaseApplication.getLastUser().getUser().getCity();

                String address = "";
                // In zh_CN the address is built as state then city; in other languages it is city
                // then state.
                if (isChineseLanguage) {
                    if (isInternalUser == false) {
                        address = InstallerUtils.appendSegment(address, state);
                    }
                    address = InstallerUtils.appendSegment(address, city);
                }else {
                        address = InstallerUtils.appendSegment(address, city);
                    if (isInternalUser == false) {
                        address = InstallerUtils.appendSegment(address, state);
                    }
                }
                // Drops the last character of the joined text. An empty address is left unchanged
                // and shown as "--".
                if (address.length() > 0) {
                    address = address.substring(0, address.length() - 1);
                }
                userNameText.setText(BaseApplication.getLastUser().getUser().getUserName());
                locationText.setText("".equals(address) ? "--" : address);
                refreshView.setBaseHeaderAdapter(new RefreshStateHolder(getActivity()));
                // Pull-to-refresh reloads everything through refreshAll. Each loader's code 5 then
                // closes the refresh header.
                refreshView.setOnHeaderRefreshListener(new RefreshDataListener() {
                    @Override
                    public void onRefreshData(UltimateRefreshView view, Map<String, Object> headerParams) {
                        refreshAll();
                    }
                });
                alarmStatusView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    protected void onDebouncedClick(View v) {
                    }
                });

                // These loads start right after binding. The chart load waits for the page to
                // finish loading.
                loadUserInfo();
                updateTime();
                loadSystemStatus();
                loadSummary();
            }
            // Every handled code except the detached case returns false.
            return false;
        }
    });
    /**
     * selectedTab stays null until code 10 runs, so refreshAll and onPageFinished dereference it
     * only after binding.
     */
    private String selectedTab;
    private List<String> tabNames = new ArrayList<>();
    /**
     * Index of the next picture page to show; code 8 advances it.
     */
    private int pictureIndex = 0;
    private BaseListAdapter<String> pictureAdapter;
    private LoadingDialog loadingDialog;
    private SystemStatus systemStatus;
    /**
     * Maps alarm status codes to string resource ids and is filled by initStatusMessages.
     */
    private Map<String, Integer> statusMessages;
    private BaseListAdapter<Map<String, String>> statusAdapter;
    private HashMap<String, String> summaryData;
    /**
     * Shared by the daily and period loaders; each one overwrites it, and the matching draw code
     * reads it.
     */
    private ECUPowerOnCurrentDay powerOnData;

    /**
     * A status of 1 shows the normal view. Any other value shows the alarm view and its item list.
     * When systemStatus is null, nothing changes.
     */
    private void updateSystemStatus() {
        if (systemStatus != null) {
            if (1 == systemStatus.getStatus()) {
                alarmStatusView.setVisibility(View.GONE);
                normalStatusView.setVisibility(View.VISIBLE);
            } else {
                normalStatusView.setVisibility(View.GONE);
                alarmStatusView.setVisibility(View.VISIBLE);
                statusAdapter.setItems(systemStatus.getList());
            }
        }
    }

    /**
     * Reloads user info, system status, summary and the chart of the current tab; each request
     * posts code 5 when it finishes.
     */
    private void refreshAll() {
        loadUserInfo();
        loadSystemStatus();
        loadSummary();
        if (selectedTab.equals(tabNames.get(0))){
            loadDailyData();
        }else{
            loadPeriodData();
        }
    }

    /**
     * formatNumberWithUnits returns a two-element list: index 0 is the scaled value and index 1 is
     * its unit. The int argument is passed through per figure as 4, 5, 7 or 0.
     */
    private void bindSummary() {
        capacityValueText.setText(summaryData.get("capacity"));
        List<String> result = InstallerUtils.formatNumberWithUnits(summaryData.get("power"), 4);
        powerText.setText(result.get(0));
        powerSubText.setText(result.get(1));
        result = InstallerUtils.formatNumberWithUnits(summaryData.get("co2"), 5);
        co2Text.setText(result.get(0));
        co2SubText.setText(result.get(1));
        result = InstallerUtils.formatNumberWithUnits(summaryData.get("tree"), 7);
        treeText.setText(result.get(0));
        treeSubText.setText(result.get(1));
        result = InstallerUtils.formatNumberWithUnits(summaryData.get("total"), 0);
        totalText.setText(result.get(0));
        totalSubText.setText(result.get(1));
    }

    /**
     * Only the time zone of dateTimeFormat is used here; the output pattern is given directly to
     * formatDateInZone.
     */
    private void updateTime() {
        timeText.setText(InstallerUtils.formatDateInZone(new Date(), dateTimeFormat.getTimeZone(),"yyyy-MM-dd HH:mm:ss"));
        handler.sendEmptyMessageDelayed(2, 1000);
    }

    /**
     * Draws today's curve. It hides the loading overlay, turns epoch-millisecond times into HH:mm
     * labels in GMT+08:00, and replaces null energy entries with "0". It builds an ECharts option
     * as JavaScript source, not JSON, because it contains gradient objects and formatter
     * functions.
     */
    private void showDailyChart(){
        chartWebView.evaluateJavascript("javascript:hideLoading()",null);
        chartTitle.setText(getActivity().getString(R.string.chart_title00));
        chartSubtitle.setText(getActivity().getString(R.string.n_a));
        String maxPower = null;
        String sumPower = null;
        if (powerOnData != null){
            maxPower = powerOnData.getMax();
            sumPower = powerOnData.getTotal();
            List<String> xData = new ArrayList<>();
            List<String> yData = new ArrayList<>();
            for (Long time:powerOnData.getTime()){
                xData.add(timeFormat.format(new Date(time)));
            }
            for (String energy:powerOnData.getEnergy()){
                yData.add(energy == null ? "0" : energy);
            }
            // Two y axes: energy bars use axis 0 and the power line uses axis 1. Series names
            // carry "&(kWh)" or "&(W)", and the legend formatter strips the "&".
            String demo = "{   color:[new echarts.graphic.LinearGradient(0, 0, 0, 1, [{\n" +
                    "                        offset: 0,\n" +
                    "                        color: '#17CD52'\n" +
                    "                    }, {\n" +
                    "                        offset: 1,\n" +
                    "                        color: '#22A9CB'\n" +
                    "                    }], false)\n" +
                    "],\n" +
                    "   grid: {" +
                    "                bottom: '12%',\n" +
                    "                containLabel: true\n" +
                    "            },\n" +
                    "    tooltip:"+ChartTooltipScripts.buildFormatterScript(getString(R.string.chart_title01),"")+",\n" +
                    "    legend: {" +
                    "        x:'center'," +
                    "        y:'bottom'," +
                    "        formatter: function(val) { \n" +
                    "            return val.replace(\"&\",\"\") ;\n" +
                    "            }" +
                    "    },\n" +
                    "    xAxis: [" +
                    "        {" +
                    "            type: 'category'," +
                    "            axisTick: {\n" +
                    "                alignWithLabel: true,\n" +
                    "                show:false\n" +
                    "            },\n" +
                    "            axisLine:{  \n" +
                    "                show:false\n" +
                    "            },\n" +
                    "            data: "+GsonHelper.toJson(xData)+"" +
                    "        }" +
                    "    ],\n" +
                    "    yAxis: [" +
                    "        {" +
                    "            type: 'value'," +
                    "            name: '"+ getResources().getString(R.string.beijing_sb18)+"'," +
                    "            axisTick: {\n" +
                    "                alignWithLabel: true,\n" +
                    "                show:false\n" +
                    "            },\n" +
                    "            axisLine:{       \n" +
                    "                show:false\n" +
                    "            },\n" +
                    "            splitLine :{    \n" +
                    "                show:false \n" +
                    "            }," +
                    "            axisLabel:{\n" +
                    "                formatter: function (value, index) {\n" +
                    "                    return unitCarry(value);\n" +
                    "                }\n" +
                    "            },"+
                    "        },\n" +
                    "        {" +
                    "            type: 'value'," +
                    "            name: \""+ getResources().getString(R.string.power_sb1)+"\"," +
                    "            axisTick: {\n" +
                    "                alignWithLabel: true,\n" +
                    "                show:false\n" +
                    "            },\n" +
                    "            axisLine:{       \n" +
                    "                show:false\n" +
                    "            },\n" +
                    "            splitLine :{    \n" +
                    "                show:false \n" +
                    "            }," +
                    "            axisLabel:{\n" +
                    "                formatter: function (value, index) {\n" +
                    "                    return unitCarry(value);\n" +
                    "                }\n" +
                    "            },"+
                    "        },"+
                    "    ],\n" +
                    "    series: [" +
                    "        {" +
                    "            name: '"+ getResources().getString(R.string.beijing_sb18)+"&(kWh)'," +
                    "            type: 'bar'," +
                    "            yAxisIndex: 0," +
                    "            barMaxWidth:15," +
                    " " +
                    "            itemStyle:{" +
                    "               barBorderRadius: [30,30,0,0],\n" +
                    "               color: function (parm) {\n" +
                    "                    return new echarts.graphic.LinearGradient(0, 0, 0, 1, [{\n" +
                    "                        offset: 0,\n" +
                    "                        color: '#17CD52'\n" +
                    "                    }, {\n" +
                    "                        offset: 1,\n" +
                    "                        color: '#22A9CB'\n" +
                    "                    }], false)\n" +
                    "                },"+
                    "            },\n" +
                    "            data:"+GsonHelper.toJson(yData)+"" +
                    "        }," +
                    "        {" +
                    "            name: \""+ getResources().getString(R.string.power_sb1)+"&(W)\"," +
                    "            symbol: \"none\"," +
                    "            smooth: true," +
                    "            type: 'line'," +
                    "            yAxisIndex: 1," +
                    "            itemStyle:{" +
                    "                color:\"#ff8200\"," +
                    "            },\n" +
                    "            data: "+GsonHelper.toJson(powerOnData.getPower())+"" +
                    "        },"+
                    "    ]}";
            // The option literal is passed straight into setOption, so any quote inside an
            // inserted resource string would end the surrounding JavaScript string.
            chartWebView.evaluateJavascript("javascript:setOption("+demo+")",null);
        }else{
            // With no data, the chart is cleared and the n_a_rep text is shown. maxPower and
            // sumPower stay null and are still passed to the formatter below.
            chartWebView.evaluateJavascript("javascript:clear()",null);
            chartWebView.evaluateJavascript("javascript:showMessage('"+getActivity().getString(R.string.n_a_rep)+"')",null);
        }
        // Peak power uses formatter argument 4 and the day's total uses 0, matching bindSummary's
        // power and total figures.
        List<String> result = InstallerUtils.formatNumberWithUnits(maxPower, 4);
        maxValueText.setText(result.get(0));
        maxUnitText.setText(result.get(1));
        result = InstallerUtils.formatNumberWithUnits(sumPower, 0);
        totalValueText.setText(result.get(0));
        totalUnitText.setText(result.get(1));
    }

    /**
     * Draws the period view. X labels are MM-dd in GMT+08:00. Each energy entry goes through
     * formatDouble with 2 places, and a null entry becomes formatDouble(0, 2). It has one y axis
     * and one bar series.
     */
    private void showAverageChart() {
        chartWebView.evaluateJavascript("javascript:hideLoading()",null);
        chartTitle.setText(getActivity().getString(R.string.chart_title10));
        chartSubtitle.setText(getActivity().getString(R.string.n_a));
        String maxPower = null;
        String sumPower = null;

        if (powerOnData != null){
            maxPower = powerOnData.getAverage();
            sumPower = powerOnData.getTotal();
            List<String> xData = new ArrayList<>();
            List<String> yData = new ArrayList<>();
            for (Long time:powerOnData.getTime()){
                xData.add(monthDayFormat.format(new Date(time)));
            }
            for (String energy:powerOnData.getEnergy()){
                // Double.parseDouble throws NumberFormatException for a non-numeric energy string,
                // which would stop the draw at this point.
                yData.add(InstallerUtils.formatDouble(energy == null ? 0 : Double.parseDouble(energy), 2));
            }
            String demo = "{" +
                    "   color:[new echarts.graphic.LinearGradient(0, 0, 0, 1, [{\n" +
                    "                        offset: 0,\n" +
                    "                        color: '#17CD52'\n" +
                    "                    }, {\n" +
                    "                        offset: 1,\n" +
                    "                        color: '#22A9CB'\n" +
                    "                    }], false)\n" +
                    "]," +
                    "   grid: {" +
                    "                bottom: '12%',\n" +
                    "                containLabel: true" +
                    "            }," +
                    "    tooltip:"+ChartTooltipScripts.buildFormatterScript(getString(R.string.chart_title11),"")+"," +
                    "   legend: {" +
                    "       x:'center'," +
                    "       y:'bottom'," +
                    "        formatter: function(val) { \n" +
                    "            return val.replace(\"&\",\"\") ;\n" +
                    "            }" +
                    "   }," +
                    "    xAxis: [" +
                    "        {" +
                    "            type: 'category'," +
                    "            data: "+GsonHelper.toJson(xData)+"," +
                    "            axisTick: {\n" +
                    "                alignWithLabel: true,\n" +
                    "                show:false\n" +
                    "            },\n" +
                    "            axisLine:{       //y轴\n" +
                    "                show:false\n" +
                    "            },\n" +
                    "        }" +
                    "    ]," +
                    "    yAxis: [" +
                    "        {" +
                    "            type: 'value'," +
                    "            axisTick:{       //y轴刻度线\n" +
                    "                show:false\n" +
                    "            },\n" +
                    "            axisLine:{       //y轴\n" +
                    "                show:false\n" +
                    "            },\n" +
                    "            splitLine :{    //网格线\n" +
                    "                lineStyle:{\n" +
                    "                    type:'dashed'    //设置网格线类型 dotted：虚线   solid:实线\n" +
                    "                },\n" +
                    "                show:false //隐藏或显示\n" +
                    "            },"+
                    "        }" +
                    "    ]," +
                    "    series: [" +
                    "        {" +
                    "            name: '"+ getResources().getString(R.string.beijing_sb18)+"&(kWh)'," +
                    "            type: 'bar'," +
                    "            data: "+GsonHelper.toJson(yData)+"," +
                    "            barMaxWidth:15," +
                    " " +
                    "            itemStyle:{" +
                    "               barBorderRadius: [30,30,0,0],\n" +
                    "               color: function (parm) {\n" +
                    "                    return new echarts.graphic.LinearGradient(0, 0, 0, 1, [{\n" +
                    "                        offset: 0,\n" +
                    "                        color: '#17CD52'\n" +
                    "                    }, {\n" +
                    "                        offset: 1,\n" +
                    "                        color: '#22A9CB'\n" +
                    "                    }], false)\n" +
                    "                },"+
                    "            }," +
                    "        }" +
                    "    ]" +
                    "}";
            chartWebView.evaluateJavascript("javascript:setOption("+demo+")",null);
        }else{
            chartWebView.evaluateJavascript("javascript:clear()",null);
            chartWebView.evaluateJavascript("javascript:showMessage('"+getActivity().getString(R.string.n_a_rep)+"')",null);
        }
        // In this view the large figure shows the period average from getAverage, not a maximum,
        // and uses formatter argument 0.
        List<String> result = InstallerUtils.formatNumberWithUnits(maxPower, 0);
        maxValueText.setText(result.get(0));
        maxUnitText.setText(result.get(1));
        result = InstallerUtils.formatNumberWithUnits(sumPower, 0);
        totalValueText.setText(result.get(0));
        totalUnitText.setText(result.get(1));
    }

    /**
     * Keys are alarm status codes as sent in each status item's "status" field. Codes not listed
     * here produce no row text in statusAdapter.
     */
    private void initStatusMessages() {
        statusMessages = new HashMap<>();
        statusMessages.put("A00", R.string.clear_alarm_114);
        statusMessages.put("A01", R.string.ECU_product_status_under_voltage);
        statusMessages.put("A02", R.string.ECU_product_status_over_voltage);
        statusMessages.put("A03", R.string.abnormal_frequency);
        statusMessages.put("A04", R.string.Electric_grid_power_off);
        statusMessages.put("A041", R.string.Electric_grid_power_outage_timeout);
        statusMessages.put("A042", R.string.electrical_network_phase_loss);
        statusMessages.put("A043", R.string.electricity_grid_alternation);
        statusMessages.put("A044",R.string.power_grid_undervoltage);
        statusMessages.put("A05", R.string.alarm_overtemperature);
        statusMessages.put("A07", R.string.other);
    }

    /**
     * Attaches an empty arguments Bundle; nothing in this class reads it.
     */
    public static HomeFragment newInstance() {
        HomeFragment view = new HomeFragment();
        Bundle b = new Bundle();
        view.setArguments(b);
        return view;
    }

    /**
     * Locks tab switching until the request finishes, posts code 6 for the loading overlay, and
     * asks for today's date as yyyyMMdd in the user's time zone.
     */
    private void loadDailyData(){
        tabView.setCanChoose(false);
        handler.sendEmptyMessage(6);
        Map<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.getLastUser().getUser().getId());
        params.put("date", InstallerUtils.formatDateInZone(new Date(), dateFormat.getTimeZone(), "yyyyMMdd"));
        RequesterHolder.getInstance().requestWithActivity(getActivity(), "https://app.api.solarportal.example:9223/portal-api-web/api/view/production/user/getPowerOnCurrentDay", params, new DefaultResponseCallback<BaseData<HashMap<String, ECUPowerOnCurrentDay>>>() {
            @Override
            public void onFinish(String response) {
                super.onFinish(response);
                handler.sendEmptyMessage(3);
                handler.sendEmptyMessage(5);
                tabView.setCanChoose(true);
            }

            @Override
            public Type getEntityType() {
                return new TypeToken<BaseData<HashMap<String, ECUPowerOnCurrentDay>>>() {
                }.getType();
            }

            @Override
            public void onSuccess(final BaseData<HashMap<String, ECUPowerOnCurrentDay>> data) {
                if (ResponseCodes.isSuccess(data.getCode())) {
                    // Only the value of the first map entry is used. HashMap iteration order is
                    // not defined, so with several entries the one chosen is not fixed.
                    for (Map.Entry<String, ECUPowerOnCurrentDay> bean : data.getData().entrySet()) {
                        powerOnData = bean.getValue();
                        break;
                    }
                }else{
                    // A non-success code clears powerOnData, so the draw shows the no-data
                    // message.
                    powerOnData = null;
                }
            }
        });
    }

    /**
     * Same flow as loadDailyData, but for a date range, and it draws through code 4.
     */
    private void loadPeriodData(){
        tabView.setCanChoose(false);
        handler.sendEmptyMessage(6);
        Map<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.getLastUser().getUser().getId());
        // period starts 29 days before today
        params.put("start", InstallerUtils.formatDateInZone(new Date(new Date().getTime()-29L*24*60*60*1000), dateFormat.getTimeZone(), "yyyyMMdd"));
        params.put("end", InstallerUtils.formatDateInZone(new Date(), dateFormat.getTimeZone(),"yyyyMMdd"));

        RequesterHolder.getInstance().requestWithActivity(getActivity(), "https://app.api.solarportal.example:9223/portal-api-web/api/view/production/user/getDailyEnergyInPeriod", params, new DefaultResponseCallback<BaseData<HashMap<String, ECUPowerOnCurrentDay>>>() {
            @Override
            public void onFinish(String response) {
                super.onFinish(response);
                handler.sendEmptyMessage(4);
                handler.sendEmptyMessage(5);
                tabView.setCanChoose(true);
            }

            @Override
            public Type getEntityType() {
                return new TypeToken<BaseData<HashMap<String, ECUPowerOnCurrentDay>>>() {
                }.getType();
            }

            @Override
            public void onSuccess(final BaseData<HashMap<String, ECUPowerOnCurrentDay>> data) {
                if (ResponseCodes.isSuccess(data.getCode())) {
                    for (Map.Entry<String, ECUPowerOnCurrentDay> bean : data.getData().entrySet()) {
                        powerOnData = bean.getValue();
                        break;
                    }
                }else{
                    powerOnData = null;
                }
            }
        });
    }

    /**
     * The signed-in user's id is sent as both userId and operateId.
     */
    private void loadSystemStatus(){
        Map<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.getLastUser().getUser().getId());
        params.put("operateId", BaseApplication.getLastUser().getUser().getId());
        RequesterHolder.getInstance().requestWithActivity(getActivity(), "https://app.api.solarportal.example:9223/portal-api-web/api/smartMaintenance/getStatusForUser", params, new DefaultResponseCallback<BaseData<SystemStatus>>() {
            @Override
            public void onFinish(String response) {
                super.onFinish(response);
                handler.sendEmptyMessage(5);
            }

            @Override
            public Type getEntityType() {
                return new TypeToken<BaseData<SystemStatus>>() {
                }.getType();
            }

            @Override
            public void onSuccess(final BaseData<SystemStatus> data) {
                // On success, the status is stored before code 7 is posted, so updateSystemStatus
                // reads the new value.
                if (ResponseCodes.isSuccess(data.getCode())) {
                    systemStatus = data.getData();
                    handler.sendEmptyMessage(7);
                } else {
                    handler.sendEmptyMessage(300);
                }
            }
        });
    }

    /**
     * userGrade is turned into a string by concatenation. Only the first entry's map is kept as
     * summaryData.
     */
    private void loadSummary() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.getLastUser().getUser().getId());
        params.put("userGrade", BaseApplication.getLastUser().getUserGrade()+"");
        RequesterHolder.getInstance().requestWithActivity(getActivity(), "https://app.api.solarportal.example:9223/portal-api-web/api/view/production/user/getSummaryProductionForEachSystem", params, new DefaultResponseCallback<BaseData<HashMap<String,HashMap<String, String>>>>() {
            @Override
            public void onFinish(String response) {
                super.onFinish(response);
                handler.sendEmptyMessage(5);
            }

            @Override
            public Type getEntityType() {
                return new TypeToken<BaseData<HashMap<String, HashMap<String, String>>>>() {
                }.getType();
            }

            @Override
            public void onSuccess(final BaseData<HashMap<String, HashMap<String, String>>> data) {
                if (ResponseCodes.isSuccess(data.getCode())) {
                    for (Map.Entry<String,HashMap<String, String>> entry : data.getData().entrySet()) {
                        summaryData = entry.getValue();
                        break;
                    }
                    // Code 1 is posted only for a non-null map, because bindSummary dereferences
                    // summaryData without checking it.
                    if (summaryData != null) {
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    // A failed response posts code 5 here, and onFinish posts it again.
                    handler.sendEmptyMessage(5);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getActivity().getIntent().getStringExtra("userId");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        // loadingDialog is created in onCreateView, which runs before this callback.
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        loadingDialog.show();
        RequesterHolder.getInstance().request("https://app.api.solarportal.example:9223/portal-api-web/api/view/registration/user/getUserInfo", params, new DefaultResponseCallback<BaseData<FullUser>>() {
            @Override
            public void onError(String errorMessage, int errorCode) {
                super.onError(errorMessage, errorCode);
                loadingDialog.dismiss();
            }

            @Override
            public Type getEntityType() {
                return new TypeToken<BaseData<FullUser>>() {
                }.getType();
            }

            @Override
            public void onException(String message, Exception e) {
                super.onException(message, e);
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(final BaseData<FullUser> data) {
                if (!ResponseCodes.isSuccess(data.getCode())) {
                    loadingDialog.dismiss();
                    return;
                }
                // This local user shadows the field of the same name; the field is set later from
                // BaseApplication in code 10.
                final FullUser user = data.getData();
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", userId);
                // The meter check's onFinish posts code 10 on every path, after success or
                // failure.
                RequesterHolder.getInstance().request("https://app.api.solarportal.example:9223/portal-api-web/api/view/registration/ecu/checkUserSupportMeter", params, new DefaultResponseCallback<BaseData<FullMeter>>() {
                    @Override
                    public void onError(String errorMessage, int errorCode) {
                        handler.sendEmptyMessage(300);
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onFinish(String response) {
                        // Replaces the application's stored user with the fetched one before code
                        // 10 runs, since code 10 and every loader read
                        // BaseApplication.getLastUser().
                        BaseApplication.popUser();
                        BaseApplication.pushUser(user);
                        loadingDialog.dismiss();
                        Message msg = Message.obtain();
                        msg.what = 10;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public Type getEntityType() {
                        return new TypeToken<BaseData<FullMeter>>() {
                        }.getType();
                    }

                    @Override
                    public void onSuccess(final BaseData<FullMeter> data) {
                        if (ResponseCodes.isSuccess(data.getCode())) {
                            // A flag of 1 marks the fetched user as supporting a meter.
                            if (data.getData() != null && data.getData().getFlag() == 1) {
                                FullMeter fullMeter = data.getData();
                                if (fullMeter != null && fullMeter.getFlag() == 1) {
                                    user.setMeterFlag(Boolean.TRUE);
                                }
                            }
                        } else {
                            handler.sendEmptyMessage(300);
                        }
                    }
                });
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meter_home, null);
        loadingDialog = new LoadingDialog(getContext());
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (chartWebView != null) {
            chartWebView.release();
        }
    }

    /**
     * Fetches the current user again by the stored id. On success it replaces the user field and
     * posts code 9 to refresh the picture pager.
     */
    public void loadUserInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.getLastUser().getUser().getId());
        RequesterHolder.getInstance().requestWithActivity(getActivity(), "https://app.api.solarportal.example:9223/portal-api-web/api/view/registration/user/getUserInfo", params, new DefaultResponseCallback<BaseData<FullUser>>() {
            @Override
            public Type getEntityType() {
                return new TypeToken<BaseData<FullUser>>() {
                }.getType();
            }

            @Override
            public void onSuccess(final BaseData<FullUser> data) {
                if (ResponseCodes.isSuccess(data.getCode())) {
                    user = data.getData();
                    handler.sendEmptyMessage(9);
                }
            }
        });
    }
}
