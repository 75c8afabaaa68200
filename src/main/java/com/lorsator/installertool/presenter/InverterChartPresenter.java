/*
 * Drives the inverter charts: loadMeters fetches the user's inverters into two parallel lists and
 * announces them, prepareInfo stores the chosen inverter's ids in fields, fetchCurrentDay requests
 * one tab position's data and posts the parsed result, and renderChart turns a result into a
 * JavaScript dataView call loaded into a web view. Every result reaches the UI only as a Handler
 * message, so the what codes and Bundle keys used here form the contract with the receiver.
 * prepareInfo must run before fetchCurrentDay and renderChart, because both read the fields it
 * sets. The most recent parsed response is kept in fields that renderChart later serialises.
 */
package com.lorsator.installertool.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.orhanobut.logger.Logger;

import com.lorsator.installertool.R;
import com.lorsator.installertool.net.DefaultResponseCallback;
import com.lorsator.installertool.net.RequesterHolder;
import com.lorsator.installertool.net.ResponseCodes;
import com.lorsator.installertool.po.BaseData;
import com.lorsator.installertool.po.InverterInfo;
import com.lorsator.installertool.po.InverterPowerOnCurrentDay;
import com.lorsator.installertool.util.InstallerUtils;
import com.lorsator.installertool.view.DataSlidingTabsView;
import com.lorsator.installertool.view.DataThreeUnitView;
import com.lorsator.installertool.view.DataUnitView;
import com.lorsator.installertool.view.OverWebView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stateful presenter: the lists and ids below are filled by the network callbacks and by
 * prepareInfo, then read by the later calls, so one instance serves one chart screen.
 */
public class InverterChartPresenter implements MeterDataContract {
    /**
     * Parallel to ecuDevIds: entry k of both lists comes from the same InverterInfo, which lets
     * selectMeter and getSelectedIndex share one index space.
     */
    private ArrayList<InverterInfo> inverterInfos = new ArrayList<>();
    /**
     * Sent to the UI as the showList entries and searched by getSelectedIndex; may hold the
     * placeholder "--" when no inverter could be loaded.
     */
    private ArrayList<String> ecuDevIds = new ArrayList<>();
    /**
     * Set by prepareInfo; fetchCurrentDay skips the network and posts an empty result when it
     * equals "--".
     */
    private String inverterDevId = null;
    private String channel = null;
    private String type = null;
    private String ecuDevId = null;
    private String systemId = null;
    /**
     * When non-null it replaces channel as the channel request parameter and as the last dataView
     * argument.
     */
    private String queryChannel = null;
    /**
     * Last parsed success payload from any position; renderChart falls back to it when
     * responseMaps has no entry for its key.
     */
    private HashMap<String, Object> responseMap;
    /**
     * Parsed payloads keyed by the position passed to fetchCurrentDay, so a later response for
     * another tab does not overwrite this one.
     */
    private final Map<String, HashMap<String, Object>> responseMaps = new HashMap<>();

    /**
     * Empties only the two inverter lists; ids, channels and cached responses keep their values
     * until the next prepareInfo or fetch.
     */
    @Override
    public void clear() {
        inverterInfos.clear();
        ecuDevIds.clear();
    }

    /**
     * Posts message 14 carrying ecuDevIds under "showList", the list of ECU ids the UI offers for
     * selection.
     */
    private void sendShowList(Handler handler) {
        Message sM = Message.obtain();
        sM.what = 14;
        Bundle sMBundle = new Bundle();
        sMBundle.putStringArrayList("showList", ecuDevIds);
        sM.setData(sMBundle);
        handler.sendMessage(sM);
    }


    /**
     * Posts message 15 with a millisecond timestamp: callers pass the current time after a
     * successful response and 0 after a failure or an empty result.
     */
    private void sendTime(long s, Handler handler) {
        Message timeM = Message.obtain();
        Bundle timeMBundle = new Bundle();
        timeMBundle.putLong("time", s);
        timeM.what = 15;
        timeM.setData(timeMBundle);
        handler.sendMessage(timeM);
    }

    /**
     * Builds the chart call from a result that must be an InverterPowerOnCurrentDay; a null result
     * or one with no time values yields a dataView call with empty arguments instead.
     */
    @Override
    public void renderChart(Object result, String type, OverWebView webView, String qDate) {

        String url;
        InverterPowerOnCurrentDay response = (InverterPowerOnCurrentDay) result;
        if (response != null && (response.getTime() != null && response.getTime().size() != 0)) {
            List<Long> times = response.getTime();
            List<String> xAxis = new ArrayList<>();
            // Derives one axis label per timestamp by chart type: "0" gives hour:minute, "1" the
            // day of month, "2" the month, "3" the year; any other type adds no label for that
            // entry.
            for (Long time : times) {
                String t = InstallerUtils.formatTimestamp(time, 2);
                String axi;
                switch (type) {
                    case "0":
                        axi = InstallerUtils.getHour(t) + ":" + InstallerUtils.getMinute(t);
                        break;
                    case "1":
                        axi = InstallerUtils.getDayOfMonth(t);
                        break;
                    case "2":
                        axi = InstallerUtils.getMonth(t);
                        break;
                    case "3":
                        axi = InstallerUtils.getYear(t);
                        break;
                    default:
                        continue;
                }
                xAxis.add(axi);
            }
            Log.i("js", "javascript:dataView(" + type + ", ," + this.type + ",'" + this.channel + "'," + "\"" + "file:///android_asset/chartImages/question.png".replaceAll("/", "&") + "\"" + "," + qDate + "," + queryChannel + ")");
            // Both branches build the same call, dataView(type, response JSON, this.type, channel,
            // asset path, qDate, channel); only the last argument differs, being queryChannel when
            // one is set. jsValue and jsString quote and escape the stored values, and the asset
            // path has each "/" replaced by "&".
            if (queryChannel == null) {
                url = "javascript:dataView(" + type + "," + JSON.toJSONString(responseMaps.containsKey(type) ? responseMaps.get(type) : responseMap) + "," + jsValue(this.type) + "," + jsString(this.channel) + ",\"" + "file:///android_asset/chartImages/question.png".replaceAll("/", "&") + "\"," + qDate + "," + jsString(this.channel) + ")";
            } else {
                url = "javascript:dataView(" + type + "," + JSON.toJSONString(responseMaps.containsKey(type) ? responseMaps.get(type) : responseMap) + "," + jsValue(this.type) + "," + jsString(this.channel) + ",\"" + "file:///android_asset/chartImages/question.png".replaceAll("/", "&") + "\"," + qDate + "," + jsString(queryChannel) + ")";
            }

        } else {
            // Four empty strings stand in for the data, type, channel and path arguments, so the
            // page is called with the same function but nothing to plot.
            url = "javascript:dataView(" + type + ",'','','','')";
        }
        webView.loadUrl(url);
    }

    /**
     * Fetches one tab's data; position selects the request built by buildRequestParams, and only
     * when position equals selectedPosition is message 5 also sent. Each path, success or failure,
     * posts message 3 with "currentDay" and "position" so every tab gets a result.
     */
    @Override
    public void fetchCurrentDay(final String position, String qDate, final String selectedPosition, final Handler handler) {
        if (!"--".equals(inverterDevId)) {
            List<HashMap<String, String>> containerList = buildRequestParams(inverterDevId, this.channel, qDate, this.type, this.systemId, position);

            // buildRequestParams returns an empty list if building threw, in which case no request
            // is made and no message is posted.
            if (containerList.size() != 0) {
                // Index 0 holds only the "url" entry and index 1 the request parameters, matching
                // the order buildRequestParams adds them.
                String url = containerList.get(0).get("url");
                HashMap<String, String> params = containerList.get(1);

                RequesterHolder.getInstance().request(url, params,
                        new DefaultResponseCallback<BaseData<Object>>() {

                            // Shared failure path for errors, exceptions and non-success codes:
                            // time 0, message 3 with an empty result, and message 5 when this is
                            // the selected tab.
                            private void sendEmptyDay() {
                                sendTime(0, handler);
                                Message result = Message.obtain();
                                Bundle resultBundle = new Bundle();
                                InverterPowerOnCurrentDay defaultResponse = new InverterPowerOnCurrentDay();
                                resultBundle.putParcelable("currentDay", defaultResponse);
                                resultBundle.putString("position", position);
                                result.what = 3;
                                result.setData(resultBundle);
                                handler.sendMessage(result);
                                Map<String, InverterPowerOnCurrentDay> emptyMap = new HashMap<>();
                                emptyMap.put(position, new InverterPowerOnCurrentDay());
                                if (position.equals(selectedPosition)) {
                                    sendCurrentDay(selectedPosition, handler, emptyMap);
                                }
                            }

                            @Override
                            public void onError(String message, int code) {
                                super.onError(message, code);
                                sendEmptyDay();
                            }

                            @Override
                            public void onFinish(String message) {

                            }

                            @Override
                            public Type getResponseType() {
                                // The anonymous TypeToken subclass keeps the generic
                                // BaseData<Object> type at runtime so the response is decoded as a
                                // generic object.
                                return new TypeToken<BaseData<Object>>() {
                                }.getType();
                            }

                            @Override
                            public void onException(String message, Exception exception) {
                                super.onException(message, exception);
                                sendEmptyDay();
                            }

                            @Override
                            public void onSuccess(BaseData<Object> data) {
                                Logger.d(data);
                                if (ResponseCodes.isSuccess(data.getCode())) {
                                    Object resultObj = data.getData();

                                    // Round-trips the generic data through fastjson to get a plain
                                    // HashMap, whose keys are then copied field by field into a
                                    // parcelable result.
                                    String json = JSON.toJSON(resultObj).toString();
                                    // responseMap is kept in the field because renderChart
                                    // serialises it into the chart call later. It is also kept
                                    // per position, so each chart gets its own response.
                                    responseMap = JSON.parseObject(json, HashMap.class);
                                    responseMaps.put(position, responseMap);

                                    InverterPowerOnCurrentDay response = new InverterPowerOnCurrentDay();
                                    // duration,total,max,co2,average

                                    if (responseMap.containsKey("duration")) {
                                        // duration arrives as any number, so it is parsed as a
                                        // Double and truncated: "12.7" becomes 12.
                                        response.setDuration((new Double(responseMap.get("duration").toString()).intValue()));
                                    }
                                    if (responseMap.containsKey("total")) {
                                        response.setTotal(responseMap.get("total").toString());
                                    }
                                    if (responseMap.containsKey("max")) {
                                        response.setMax(responseMap.get("max").toString());
                                    }
                                    if (responseMap.containsKey("co2")) {
                                        response.setCo2(responseMap.get("co2").toString());
                                    }
                                    if (responseMap.containsKey("average")) {
                                        response.setAverage(responseMap.get("average").toString());
                                    }
                                    if (responseMap.containsKey("maxYear")) {
                                        // Parsed with the Long(String) constructor, so maxYear
                                        // must be an integer string such as "2020"; a decimal
                                        // value would throw a NumberFormatException.
                                        response.setMaxYear(new Long(responseMap.get("maxYear").toString()));
                                    }
                                    if (responseMap.containsKey("time")) {
                                        // Replaces the raw time value with a parsed List of Long,
                                        // so renderChart later serialises an array of numbers and
                                        // the result's getTime list matches it.
                                        List<Long> times = JSON.parseArray(responseMap.get("time").toString(), Long.class);
                                        responseMap.put("time", times);
                                        response.setTime(times);
                                    }

                                    // Sent before message 3, so the receiver gets the refresh time
                                    // ahead of the data.
                                    sendTime(System.currentTimeMillis(), handler);
                                    Message result = Message.obtain();
                                    Bundle resultBundle = new Bundle();
                                    resultBundle.putParcelable("currentDay", response);
                                    resultBundle.putString("position", position);
                                    result.what = 3;
                                    result.setData(resultBundle);
                                    handler.sendMessage(result);

                                    // sendCurrentDay looks results up by position, so the map
                                    // holds just this response under its own position.
                                    Map<String, InverterPowerOnCurrentDay> map = new HashMap<>();
                                    map.put(position, response);
                                    if (position.equals(selectedPosition)) {
                                        sendCurrentDay(selectedPosition, handler, map);
                                    }
                                } else {
                                    sendEmptyDay();
                                }
                            }

                        });
            }
        } else {
            // No valid inverter: reports an empty result exactly like a failed request, without
            // any network call.
            sendTime(0, handler);
            Message result = Message.obtain();
            Bundle resultBundle = new Bundle();
            InverterPowerOnCurrentDay response = new InverterPowerOnCurrentDay();
            resultBundle.putParcelable("currentDay", response);
            resultBundle.putString("position", position);
            result.what = 3;
            result.setData(resultBundle);
            handler.sendMessage(result);

            Map<String, InverterPowerOnCurrentDay> map = new HashMap<>();
            map.put(position, new InverterPowerOnCurrentDay());
            if (position.equals(selectedPosition)) {
                sendCurrentDay(selectedPosition, handler, map);
            }
        }
    }

    @Override
    public int getViewType() {
        return 2;
    }

    /**
     * Fills the info view with the total and one second figure: position "0" shows max formatted
     * with 4, positions "1" to "3" show the average formatted with 9. An empty string is passed as
     * null; any other position leaves firstNumber empty, so get(0) below would find nothing.
     */
    @Override
    public void bindUnitView(Object result, Context context, String position, DataUnitView infoView) {
        InverterPowerOnCurrentDay response = (InverterPowerOnCurrentDay) result;
        List<String> totalNumber;
        List<String> firstNumber = new ArrayList<>();
        String totalText = null, firstText = null;
        String t = response.getTotal();
        totalNumber = InstallerUtils.formatNumberWithUnits("".equals(t) ? null : t, 9);
        Resources resources = context.getResources();
        switch (position) {
            case "0":
                totalText = resources.getString(R.string.same_day_graph_info_today);
                firstText = resources.getString(R.string.same_day_graph_info_max);
                String max = response.getMax();
                firstNumber = InstallerUtils.formatNumberWithUnits("".equals(max) ? null : max, 4);
                break;
            case "1":
                totalText = resources.getString(R.string.same_day_graph_info_today);
                firstText = resources.getString(R.string.same_day_graph_info_average);
                String average = response.getAverage();
                firstNumber = InstallerUtils.formatNumberWithUnits("".equals(average) ? null : average, 9);
                break;
            case "2":
                totalText = resources.getString(R.string.same_day_graph_info_today);
                firstText = resources.getString(R.string.same_day_graph_info_average);
                String average1 = response.getAverage();
                firstNumber = InstallerUtils.formatNumberWithUnits("".equals(average1) ? null : average1, 9);
                break;
            case "3":
                totalText = resources.getString(R.string.same_day_graph_info_today);
                firstText = resources.getString(R.string.same_day_graph_info_average);
                String average2 = response.getAverage();
                firstNumber = InstallerUtils.formatNumberWithUnits("".equals(average2) ? null : average2, 9);
                break;
        }

        Logger.d("datainfo totalList: key: " + totalNumber.get(0) + ",value=" + totalNumber.get(1));
        Logger.d("datainfo maxList: key: " + firstNumber.get(0) + ",value=" + firstNumber.get(1));

        // Each formatted list is read at index 0 and 1, which the log lines above label key and
        // value.
        infoView.setTexts(totalNumber.get(0), totalNumber.get(1), firstNumber.get(0), firstNumber.get(1), totalText, firstText);
    }

    /**
     * Copies the selected inverter's ids into fields that fetchCurrentDay, buildRequestParams and
     * renderChart read, and returns only its id under "dcId".
     */
    @Override
    public Map<String, String> prepareInfo(Object inverterInfo) {
        InverterInfo info = (InverterInfo) inverterInfo;
        inverterDevId = info.getInverter_dev_id();
        queryChannel = info.getQueryChannel();
        type = info.getType();
        ecuDevId = info.getEcu_dev_id();
        systemId = info.getSystem_id();
        channel = info.getChannel();
        Map<String, String> returnMap = new HashMap<>();
        returnMap.put("dcId", info.getInverter_dev_id());
        return returnMap;
    }

    @Override
    public void bindThreeUnitView(Object result, Context context, String position, DataThreeUnitView infoView) {

    }

    /**
     * Loads every inverter of the user, refills the two parallel lists and announces them; isAll
     * chooses between message 4 with "currentECUInfo" and message 17 with "currentInverterInfo"
     * plus the requested graph date and position.
     */
    @Override
    public void loadMeters(final String qDate, final String q, final boolean isAll, final Handler handler, String userId, final DataSlidingTabsView slidingTabsView) {
        Logger.d(InverterChartPresenter.class.getName());
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("userId", userId);
        RequesterHolder.getInstance().request("https://app.api.solar-portal.example:9223/aps-api-web/api/view/registration/dc/getAllDCWithECUBelowUser", hashMap, new DefaultResponseCallback<BaseData<List<InverterInfo>>>() {

            // Failure path: keeps the inverter matching inverterDevId when the list has entries,
            // otherwise adds a "--" placeholder so the lists are never empty, then posts messages
            // 11, 14 and 4.
            private void sendEmptyInfo() {
                sendTime(0, handler);
                InverterInfo inverterInfo = new InverterInfo();
                if (inverterInfos.size() > 0) {
                    // Looks up the entry of the shown inverter by its inverterDevId. If that id is
                    // absent, the first entry is used.
                    int idx = 0;
                    for (int k = 0; k < inverterInfos.size(); k++) {
                        if (inverterDevId != null && inverterDevId.equals(inverterInfos.get(k).getInverter_dev_id())) {
                            idx = k;
                            break;
                        }
                    }
                    inverterInfo = inverterInfos.get(idx);
                } else {
                    // placeholder entry when no inverter could be loaded
                    inverterInfo.setEcu_dev_id("--");
                    inverterInfos.add(inverterInfo);
                    ecuDevIds.add("--");
                }
                Message confirm = Message.obtain();
                confirm.what = 11;
                handler.sendMessage(confirm);
                sendShowList(handler);
                Message power = Message.obtain();
                power.what = 4;
                Bundle bundle = new Bundle();
                bundle.putParcelable("currentECUInfo", inverterInfo);
                power.setData(bundle);
                handler.sendMessage(power);
                // When every tab is shown, message 8 gives each chart a date: "0" first, then
                // every other key of the chart view map. Errors here are printed and ignored so
                // the messages already sent stand.
                try {
                    if (isAll) {
                        Map<String, OverWebView> chartViewMap = slidingTabsView.getChartViewMap();
                        String ld = slidingTabsView.getChooseDate();
                        // An empty or missing chosen date falls back to today truncated to
                        // midnight and formatted with style 1, before formatCache converts it with
                        // style 0.
                        String layoutDate = ld == null || "".equals(ld) ? InstallerUtils.formatDate(InstallerUtils.truncateToDay(new Date()), 1) : ld;
                        String qDateTemplate = InstallerUtils.formatCache(layoutDate, 0);
                        sendGraphDate("0", qDateTemplate, handler);
                        for (String key : chartViewMap.keySet()) {
                            if (!"0".equals(key)) {
                                sendGraphDate(key, qDateTemplate, handler);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message, int code) {
                super.onError(message, code);
                sendEmptyInfo();
            }

            @Override
            public Type getResponseType() {
                return new TypeToken<BaseData<List<InverterInfo>>>() {
                }.getType();
            }

            @Override
            public void onException(String message, Exception exception) {
                super.onException(message, exception);
                sendEmptyInfo();
            }

            @Override
            public void onSuccess(BaseData<List<InverterInfo>> data) {
                if (ResponseCodes.isSuccess(data.getCode())) {
                    // Both lists are cleared together and refilled in the same loop, keeping entry
                    // k of each from the same InverterInfo.
                    inverterInfos.clear();
                    ecuDevIds.clear();
                    sendTime(System.currentTimeMillis(), handler);
                    for (InverterInfo i : data.getData()) {
                        inverterInfos.add(i);
                        ecuDevIds.add(i.getEcu_dev_id());
                    }
                    // An empty but successful list goes through the failure path, which adds the
                    // placeholder entry.
                    if (inverterInfos.isEmpty()) {
                        sendEmptyInfo();
                        return;
                    }
                    Message confirm = Message.obtain();
                    confirm.what = 10;
                    handler.sendMessage(confirm);

                    // An empty success payload was handled above, so the list is non-empty here.
                    InverterInfo info = inverterInfos.get(0);
                    sendShowList(handler);
                    Message power = Message.obtain();
                    Bundle bundle = new Bundle();
                    if (isAll) {
                        power.what = 4;
                    } else {
                        power.what = 17;
                        bundle.putString("graphDate", qDate);
                        bundle.putString("graphPosition", q);
                    }

                    bundle.putParcelable(isAll ? "currentECUInfo" : "currentInverterInfo", info);
                    power.setData(bundle);
                    handler.sendMessage(power);
                } else {
                    // Message 201 precedes the usual failure messages, so the receiver can tell a
                    // rejected request from a transport error.
                    handler.sendEmptyMessage(201);
                    sendEmptyInfo();
                }
            }
        });
    }

    /**
     * i indexes inverterInfos and must lie within its size; the chosen entry is posted as message
     * 17.
     */
    @Override
    public void selectMeter(int i, Handler handler) {
        InverterInfo info = inverterInfos.get(i);
        Message currentM = Message.obtain();
        currentM.what = 17;
        Bundle currentMBundle = new Bundle();
        currentMBundle.putParcelable("currentInverterInfo", info);
        currentM.setData(currentMBundle);
        handler.sendMessage(currentM);
    }

    @Override
    public int getSelectedIndex() {
        // Returns -1 when ecuDevId is not in the list, for instance before prepareInfo or after
        // clear.
        int i = ecuDevIds.indexOf(ecuDevId);
        return i;
    }


    /**
     * Posts message 5 with the map's result for position, or an empty result when the map has
     * none, so the receiver always finds a "currentDay" value.
     */
    private void sendCurrentDay(String position, Handler handler, Map<String, InverterPowerOnCurrentDay> map) {
        //update current day
        Message currentM = Message.obtain();
        currentM.what = 5;
        Bundle currentMBundle = new Bundle();
        InverterPowerOnCurrentDay parcelable = map.get(position);
        if (parcelable != null) {
            currentMBundle.putParcelable("currentDay", map.get(position));
        } else {
            parcelable = new InverterPowerOnCurrentDay();
            currentMBundle.putParcelable("currentDay", parcelable);
        }
        currentM.setData(currentMBundle);
        handler.sendMessage(currentM);
    }


    /**
     * Returns the url map and the parameter map in that order; any exception while building leaves
     * the list empty, which fetchCurrentDay treats as nothing to request.
     */
    private List<HashMap<String, String>> buildRequestParams(String inverterDevId, String channelNumber, String qDate, String type, String systemId, String position) {
        List<HashMap<String, String>> returnList = new ArrayList<>();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("dcId", inverterDevId);
            // queryChannel overrides the channel argument whenever it is set, the same rule
            // renderChart uses.
            if (queryChannel == null) {
                params.put("channel", channelNumber);
            } else {
                params.put("channel", queryChannel);
            }
            params.put("type", type);
            params.put("systemId", systemId);
            String url = "https://app.api.solar-portal.example:9223/aps-api-web/api/view/production/dc/getPowerOnCurrentDay";
            String layoutDate = null;
            // layoutDate stays null if formatCache throws; only positions "1" and "2" read it.
            try {
                layoutDate = InstallerUtils.formatCache(qDate, 1);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // "0" sends the given date to the default endpoint; "1" and "2" send a start and end
            // range to their own endpoints; "3" sends no date; any other position falls through
            // with the default endpoint and no date.
            switch (position) {
                case "0":
                    params.put("date", qDate);
                    break;
                case "1":
                    try {
                        // Start is qDate shifted by 30 days; its year, month and day strings are
                        // joined with no separator, as is the end taken from layoutDate.
                        String dayStart = InstallerUtils.shiftDateByDays(qDate, 30, 0, 1);
                        String sy = InstallerUtils.getYear(dayStart);
                        String sm = InstallerUtils.getMonth(dayStart);
                        String sd = InstallerUtils.getDayOfMonth(dayStart);
                        params.put("start", sy + sm + sd);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    String ey = InstallerUtils.getYear(layoutDate);
                    String em = InstallerUtils.getMonth(layoutDate);
                    String ed = InstallerUtils.getDayOfMonth(layoutDate);
                    params.put("end", ey + em + ed);
                    url = "https://app.api.solar-portal.example:9223/aps-api-web/api/view/production/dc/getDailyEnergyInPeriod";
                    break;
                case "2":
                    try {
                        // Start is qDate shifted by 12 months and sent as year and month joined
                        // with no separator; end is built the same way from layoutDate.
                        String monthStart = InstallerUtils.shiftDateByMonths(qDate, 12, 0, 1);
                        String sy = InstallerUtils.getYear(monthStart);
                        String sm = InstallerUtils.getMonth(monthStart);
                        params.put("start", sy + sm);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    ey = InstallerUtils.getYear(layoutDate);
                    em = InstallerUtils.getMonth(layoutDate);
                    params.put("end", ey + em);
                    url = "https://app.api.solar-portal.example:9223/aps-api-web/api/view/production/dc/getMonthlyEnergyInPeriod";
                    break;
                case "3":
                    url = "https://app.api.solar-portal.example:9223/aps-api-web/api/view/production/dc/getYearlyEnergyInAll";
                    break;
            }
            HashMap<String, String> containers = new HashMap<>();
            containers.put("url", url);
            returnList.add(containers);
            returnList.add(params);
        } catch (Exception e) {
            Logger.e(e, InverterChartPresenter.class.getName());

        }

        return returnList;
    }

    private static String jsString(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 2);
        sb.append('"');
        for (int idx = 0; idx < s.length(); idx++) {
            char c = s.charAt(idx);
            if (c == '"' || c == '\\' || c == '\'') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '\u2028' || c == '\u2029' || c == '%' || c == '<' || c == '>' || c == '&') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
        return sb.toString();
    }

    /**
     * Passes plain numbers through unquoted, so "3" and "-1.5" stay numbers while "1e5" or "abc"
     * are quoted by jsString; null becomes the JavaScript literal null.
     */
    private static String jsValue(String value) {
        if (value == null) {
            return "null";
        }
        if (value.matches("-?\\d+(\\.\\d+)?")) {
            return value;
        }
        return jsString(value);
    }

    /**
     * Posts message 8 with the tab position and the date that tab's chart should load.
     */
    private void sendGraphDate(String position, String qDate, Handler handler) {
        Message dateM = Message.obtain();
        Bundle dateMBundle = new Bundle();
        dateMBundle.putString("graphPosition", position);
        dateMBundle.putString("graphDate", qDate);
        dateM.what = 8;
        dateM.setData(dateMBundle);
        handler.sendMessage(dateM);
    }

}
