/*
 * Loads the ECUs under a user from a remote service and keeps them in two parallel lists. Results
 * go to the UI only as Messages with numeric codes posted to a Handler, never straight to views.
 * prepareInfo stores the ecuId, showEcuId and systemId that fetchCurrentDay and getSelectedIndex
 * read, so it must run for an ECU before those calls reflect it. fetchCurrentDay builds a day,
 * month, year or all-years request from the tab position, and posts either the result or an empty
 * ECUPowerOnCurrentDay on any failure. renderChart and bindUnitView turn that data into a
 * JavaScript chart call and the summary texts.
 */
package com.lorsator.installertool.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.orhanobut.logger.Logger;

import com.lorsator.installertool.R;
import com.lorsator.installertool.net.DefaultResponseCallback;
import com.lorsator.installertool.net.RequesterHolder;
import com.lorsator.installertool.net.ResponseCodes;
import com.lorsator.installertool.po.BaseData;
import com.lorsator.installertool.po.ECUInfo;
import com.lorsator.installertool.po.ECUPowerOnCurrentDay;
import com.lorsator.installertool.util.GsonHelper;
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EcuDataPresenter implements MeterDataContract {

    /**
     * Set only by prepareInfo; the value "--" marks the placeholder ECU, and fetchCurrentDay then
     * skips the network.
     */
    private String ecuId = null;

    /**
     * The show id of the ECU last passed to prepareInfo; loadMeters uses it to keep the same ECU
     * selected after a reload.
     */
    private String showEcuId = null;

    private String systemId;

    /**
     * Parallel to showIds: every add and clear touches both lists, so index i in one matches index
     * i in the other.
     */
    private ArrayList<ECUInfo> ecuInfos = new ArrayList<>();

    private ArrayList<String> showIds = new ArrayList<>();


    @Override
    public void loadMeters(final String graphDate, final String graphPosition, final boolean flag, final Handler uiHandler,
                           String currentShowId, final DataSlidingTabsView slidingTabsView) {
        Logger.d(EcuDataPresenter.class.getName());
        // The request body carries the caller's current show id under the key "userId".
        HashMap obj = new HashMap();
        obj.put("userId", currentShowId);
        RequesterHolder.getInstance().request("https://app.api.solar-monitor.example:9223/solar-api-web/api/view/registration/ecu/getEcuInfoBelowUser", obj, new DefaultResponseCallback<BaseData<LinkedHashMap<String, ECUInfo>>>() {
            @Override
            public Type getEntityType() {
                return new TypeToken<BaseData<LinkedHashMap<String, ECUInfo>>>() {
                }.getType();
            }

            @Override
            public void onSuccess(BaseData<LinkedHashMap<String, ECUInfo>> baseData) {
                if (ResponseCodes.isSuccess(baseData.getCode())) {
                    // Both lists are rebuilt from scratch on each successful response, so entries
                    // from an earlier load do not remain.
                    ecuInfos.clear();
                    showIds.clear();
                    sendUpdateTime(System.currentTimeMillis(), uiHandler);
                    LinkedHashMap<String, ECUInfo> dataMap = baseData.getData();
                    // A LinkedHashMap keeps the server's entry order, so list position 0 is the
                    // first ECU the server returned.
                    Iterator<Map.Entry<String, ECUInfo>> iterator = dataMap.entrySet().iterator();
                    for (; iterator.hasNext(); ) {
                        Map.Entry<String, ECUInfo> entry = iterator.next();
                        ECUInfo info = entry.getValue();
                        ecuInfos.add(info);
                        showIds.add(info.getShowEcuId());
                    }
                    if (ecuInfos.isEmpty()) {
                        assignEcu();
                        return;
                    }
                    boolean bool = ecuInfos.size() > 1;
                    Message message = Message.obtain();
                    // Code 10 is posted when more than one ECU came back and 11 when exactly one
                    // did; assignEcu always posts 11.
                    message.what = bool ? 10 : 11;
                    uiHandler.sendMessage(message);
                    // An empty map from the server takes the fallback above, so an entry exists
                    // here.
                    ECUInfo usedInfo = ecuInfos.get(0);
                    // Keeps the previously shown ECU selected if it is still in the new list;
                    // otherwise the first entry stays in use.
                    if (showEcuId != null && showIds.contains(showEcuId)) {
                        usedInfo = ecuInfos.get(showIds.indexOf(showEcuId));
                    }
                    // Messages are posted in a fixed order (10 or 11, then 14 with the id list,
                    // then 4 or 12), and the Handler receives them in that order.
                    sendShowIds(uiHandler);
                    message = Message.obtain();
                    Bundle bundle = new Bundle();
                    // When flag is false, the graph date and position travel with the ECU in
                    // message 12; when it is true, message 4 carries only the ECU.
                    if (flag) {
                        message.what = 4;
                    } else {
                        message.what = 12;
                        bundle.putString("graphDate", graphDate);
                        bundle.putString("graphPosition", graphPosition);
                    }
                    bundle.putParcelable("currentECUInfo", usedInfo);
                    message.setData(bundle);
                    uiHandler.sendMessage(message);
                } else {
                    uiHandler.sendEmptyMessage(201);
                    assignEcu();
                }
            }

            @Override
            public void onException(String message, Exception exception) {
                super.onException(message, exception);
                assignEcu();
            }

            @Override
            public void onError(String message, int code) {
                super.onError(message, code);
                assignEcu();
            }


            // Shared fallback for an empty list, a non-success code, a transport error or an
            // exception. It posts update time 0 and picks an ECU to show. If the list is empty, it
            // adds a placeholder whose ids are "--", so the UI still gets a one-entry list and a
            // current ECU.
            private void assignEcu() {
                sendUpdateTime(0L, uiHandler);
                ECUInfo info = new ECUInfo();
                if (ecuInfos.size() > 0) {
                    // Looks up the shown ECU by its show id; if that id is absent, the first entry
                    // is used.
                    info = ecuInfos.get(Math.max(showIds.indexOf(showEcuId), 0));
                } else {
                    info.setEcuId("--");
                    info.setShowEcuId("--");
                    ecuInfos.add(info);
                    showIds.add("--");
                }
                Message message = Message.obtain();
                message.what = 11;
                uiHandler.sendMessage(message);

                sendShowIds(uiHandler);

                message = Message.obtain();
                message.what = 4;
                Bundle bundle = new Bundle();
                bundle.putParcelable("currentECUInfo", info);
                message.setData(bundle);
                uiHandler.sendMessage(message);
                // send the chart date to every tab, the day tab first
                try {
                    // When flag is true, every chart tab gets the same date: the date chosen in
                    // the tabs view, or today when none is chosen.
                    if (flag) {
                        Map<String, OverWebView> mapItems = slidingTabsView.getChartViewMap();
                        String getDate = slidingTabsView.getChooseDate();
                        if (getDate == null || "".equals(getDate)) {
                            getDate = InstallerUtils.formatDate(InstallerUtils.truncateToDay(new Date()), 1);
                        }
                        // Tab "0" is sent first and then skipped in the loop, so it gets exactly
                        // one message and comes before the others.
                        getDate = InstallerUtils.formatCache(getDate, 0);
                        sendGraphDate("0", getDate, uiHandler);
                        Set<String> tabKeyset = mapItems.keySet();
                        Iterator<String> iterator = tabKeyset.iterator();
                        while (iterator.hasNext()) {
                            String tabPosition = iterator.next();
                            if ("0".equals(tabPosition)) {
                                continue;
                            } else {
                                sendGraphDate(tabPosition, getDate, uiHandler);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure while reading the tab view or formatting dates only stops the
                    // graph-date messages; the ECU messages above have already been posted.
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * position must be a valid index into the list loaded by loadMeters, or get throws. Message 4
     * is posted only when the chosen ECU differs from the one stored by prepareInfo.
     */
    @Override
    public void selectMeter(int position, Handler uiHandler) {
        ECUInfo ecuInfo = ecuInfos.get(position);
        if (!ecuInfo.getShowEcuId().equals(showEcuId)) {
            Message message = Message.obtain();
            message.what = 4;
            Bundle bundle = new Bundle();
            bundle.putParcelable("currentECUInfo", ecuInfo);
            message.setData(bundle);
            uiHandler.sendMessage(message);

        }
    }


    @Override
    public void fetchCurrentDay(final String selectPosition, final String presentSelectDate, final String currentSelect, final Handler uiHandler) {
        // The placeholder id "--" goes straight to the local empty-data branch below, with no
        // request.
        if (!"--".equals(ecuId)) {
            List<HashMap<String, String>> list = buildRequest(ecuId, systemId, presentSelectDate, selectPosition);
            // buildRequest returns an empty list only when it caught an exception, and nothing is
            // then posted to the UI.
            if (list.size() == 0) {
                return;
            }
            // Index 0 of the list holds the URL and index 1 holds the request parameters, as
            // buildRequest lays them out.
            RequesterHolder.getInstance().request(list.get(0).get("url"), list.get(1), new DefaultResponseCallback<BaseData<ECUPowerOnCurrentDay>>() {
                @Override
                public Type getEntityType() {
                    return new TypeToken<BaseData<ECUPowerOnCurrentDay>>() {
                    }.getType();
                }

                // Left empty, so the superclass finish handling is not run for this request.
                @Override
                public void onFinish(String message) {
                }

                @Override
                public void onError(String message, int code) {
                    super.onError(message, code);
                    fallbackDay();
                }

                @Override
                public void onSuccess(BaseData<ECUPowerOnCurrentDay> baseData) {
                    Logger.d(baseData);
                    if (ResponseCodes.isSuccess(baseData.getCode())) {
                        sendUpdateTime(System.currentTimeMillis(), uiHandler);
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("currentDay", baseData.getData());
                        bundle.putString("position", selectPosition);
                        message.what = 3;
                        message.setData(bundle);
                        uiHandler.sendMessage(message);
                        // A one-entry map keyed by the tab position is built so that
                        // sendCurrentDay can look up the current tab. Message 5 is added only when
                        // the tab that was fetched is the one on screen.
                        Map<String, ECUPowerOnCurrentDay> map = new HashMap<>();
                        map.put(selectPosition, baseData.getData());
                        if (selectPosition.equals(currentSelect)) {
                            sendCurrentDay(currentSelect, uiHandler, map);
                        }
                    } else {
                       fallbackDay();
                    }
                }

                 // Mirrors the success path with an empty ECUPowerOnCurrentDay and update time 0.
                 // The UI gets messages 3, and possibly 5, whether the request works or fails.
                 private void fallbackDay() {
                     sendUpdateTime(0L, uiHandler);
                     Message message = Message.obtain();
                     Bundle bundle = new Bundle();
                     bundle.putParcelable("currentDay", new ECUPowerOnCurrentDay());
                     bundle.putString("position", selectPosition);
                     message.what = 3;
                     message.setData(bundle);
                     uiHandler.sendMessage(message);
                     Map<String, ECUPowerOnCurrentDay> map = new HashMap<>();
                     map.put(selectPosition, new ECUPowerOnCurrentDay());
                     if (selectPosition.equals(currentSelect)) {
                         sendCurrentDay(currentSelect, uiHandler, map);
                     }
                 }

                @Override
                public void onException(String message, Exception exception) {
                    super.onException(message, exception);
                    fallbackDay();
                }
            });
        } else {
            sendUpdateTime(0L, uiHandler);
            Message message = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putParcelable("currentDay", new ECUPowerOnCurrentDay());
            bundle.putString("position", selectPosition);
            message.what = 3;
            message.setData(bundle);
            uiHandler.sendMessage(message);
            Map<String, ECUPowerOnCurrentDay> map = new HashMap<>();
            map.put(selectPosition, new ECUPowerOnCurrentDay());
            if (selectPosition.equals(currentSelect)) {
                sendCurrentDay(currentSelect, uiHandler, map);
            }
        }
    }


    @Override
    public void renderChart(Object returnData, String position, OverWebView webView, String timezoneName) {
        ECUPowerOnCurrentDay currentDay = (ECUPowerOnCurrentDay) returnData;

        // A missing object or an empty time list draws an empty chart with no energy and no power
        // series, and skips all formatting.
        if (null == currentDay || null == currentDay.getTime() || currentDay.getTime().size() == 0) {
            String loadString = "javascript:dataView('','',false,'',false,'')";
            webView.loadUrl(loadString);
            return;
        }

        List<Long> time = currentDay.getTime();
        List<String> timeList = new ArrayList<>();
        // Tab positions map to labels as follows: "0" is hour:minute, "1" is day of month, "2" is
        // month and "3" is year. Any other position skips every timestamp, so the time list ends
        // up empty.
        for (Long aLong : time) {
            String utcFormatTime = InstallerUtils.formatTimestamp(aLong, 2);
            String formatTime;
            switch (position) {
                case "0":
                    formatTime = InstallerUtils.getHour(utcFormatTime) + ":" + InstallerUtils.getMinute(utcFormatTime);
                    break;
                case "1":
                    formatTime = InstallerUtils.getDayOfMonth(utcFormatTime);
                    break;
                case "2":
                    formatTime = InstallerUtils.getMonth(utcFormatTime);
                    break;
                case "3":
                    formatTime = InstallerUtils.getYear(utcFormatTime);
                    break;
                default:
                    continue;
            }
            timeList.add(formatTime);
        }
        String timeString = GsonHelper.toJson(timeList);


        List<String> power = currentDay.getPower();
        List<String> newPower = new ArrayList<>();
        boolean havePower = false;
        if (null != power && power.size() > 0) {
            havePower = true;
            for (String s : power) {
                // A null or empty power string is kept as a gap, as energy values are; a
                // non-numeric one still throws.
                if (null == s || "".equals(s)) {
                    newPower.add(null);
                    continue;
                }
                // A non-numeric string throws NumberFormatException here, and the chart is then
                // not loaded.
                Double curPower = Double.parseDouble(s);
                String formatDouble = InstallerUtils.formatDoubleTruncated(curPower, 0);
                newPower.add(formatDouble);
            }
        }
        String powerString = GsonHelper.toJson(newPower);

        List<String> energy = currentDay.getEnergy();
        List<Object> newEnergy = new ArrayList<>();
        boolean haveEnergy = false;
        if (null != energy && energy.size() > 0) {
            haveEnergy = true;
            for (String s : energy) {
                // A null energy value stays null in the JSON; an exact zero becomes the string "0"
                // without going through formatting.
                Object formatEnergy = null;
                if (null != s) {
                    Double curEnergy = Double.parseDouble(s);
                    if (curEnergy == 0) {
                        formatEnergy = "0";
                    } else {
                        // the day tab keeps the default precision
                        Integer length = null;
                        if (!"0".equals(position)) {
                            // Small values get more decimals. For example, on tab "1", 0.005 gets
                            // length 4 and 0.5 gets length 2; on tab "0", length stays null for
                            // either value.
                            length = curEnergy < 0.01 && curEnergy > -0.01 ? 4 : 2;
                        }
                        formatEnergy = InstallerUtils.formatDoubleTruncated(curEnergy, length);
                    }
                }
                newEnergy.add(formatEnergy);
            }
        }

        String energyString = GsonHelper.toJson(newEnergy);
        // position is inserted without quotes, so the script receives it as a number, unlike the
        // empty-data call above, which passes strings.
        String loadString = "javascript:dataView(" + position + "," + timeString + "," + haveEnergy + "," + energyString + ","
                + havePower + "," + powerString + ")";
        webView.loadUrl(loadString);
    }

    /**
     * This must run before fetchCurrentDay and getSelectedIndex, since both read the ids stored
     * here.
     */
    @Override
    public Map<String, String> prepareInfo(Object item) {
        ECUInfo ecuInfo = (ECUInfo) item;
        this.ecuId = ecuInfo.getEcuId();
        this.showEcuId = ecuInfo.getShowEcuId();
        this.systemId = ecuInfo.getSystemId();

        Map<String, String> info = new HashMap<>();
        info.put("currentShowId", ecuInfo.getShowEcuId());
        info.put("timezoneName", ecuInfo.getTimezone_name());
        return info;
    }

    @Override
    public void clear() {
        ecuInfos.clear();
        showIds.clear();
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public void bindUnitView(Object object, Context context, String position, DataUnitView dataUnitView) {
        ECUPowerOnCurrentDay currentDay = (ECUPowerOnCurrentDay) object;
        List<String> totalList = new ArrayList<>();
        String total = currentDay.getTotal();
        // An empty total is turned into null before formatting, so empty and missing values are
        // formatted the same way.
        total = "".equals(total) ? null : total;

        totalList = InstallerUtils.formatNumberWithUnits(total, 9);
        Resources res = context.getResources();
        List<String> maxList = new ArrayList<>();
        String power;
        String powerColor;
        // The day tab shows the maximum with argument 4; tabs "1" to "3" show the average with
        // argument 9, the same as the total.
        switch (position) {
            case "0":
                String max = currentDay.getMax();
                max = "".equals(max) ? null : max;
                powerColor = res.getString(2131887285);
                power = res.getString(R.string.max_power);
                maxList = InstallerUtils.formatNumberWithUnits(max, 4);
                break;
            case "1":
            case "2":
            case "3":
                String avg = currentDay.getAverage();
                avg = "".equals(avg) ? null : avg;
                powerColor = res.getString(2131887285);
                power = res.getString(R.string.average_title);
                maxList = InstallerUtils.formatNumberWithUnits(avg, 9);
                break;
            default:
                powerColor = null;
                power = null;
                break;
        }
        // The code relies on the formatter returning at least two entries: the first two become
        // the key and value texts.
        Logger.d("datainfo totalList: key: " + totalList.get(0) + ",value=" + totalList.get(1));
        Logger.d("datainfo maxList: key: " + maxList.get(0) + ",value=" + maxList.get(1));

        dataUnitView.setTexts(totalList.get(0), totalList.get(1), maxList.get(0), maxList.get(1), powerColor, power);
    }

    @Override
    public void bindThreeUnitView(Object returnData, Context context, String position, DataThreeUnitView threeUnitView) {

    }

    @Override
    public int getSelectedIndex() {
        // Returns -1 when the stored show id is not in the current list, which includes before any
        // load or after clear.
        return showIds.indexOf(showEcuId);
    }

    private void sendShowIds(Handler uiHandler) {
        Message message = Message.obtain();
        message.what = 14;
        Bundle bundle = new Bundle();
        // Sends the live showIds list object, the same list that clear and reload change.
        bundle.putStringArrayList("showList", showIds);
        message.setData(bundle);
        uiHandler.sendMessage(message);
    }

    /**
     * The time 0 is posted on every failure path, and System.currentTimeMillis() on success.
     */
    private void sendUpdateTime(long time, Handler uiHandler) {
        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putLong("time", time);
        message.what = 15;
        message.setData(bundle);
        uiHandler.sendMessage(message);
    }

    private void sendCurrentDay(String currentSelect, Handler uiHandler, Map<String, ECUPowerOnCurrentDay> map) {
        Message message = Message.obtain();
        message.what = 5;
        Bundle bundle = new Bundle();
        // Every caller puts currentSelect into the map, so the null fallback only guards direct
        // use.
        ECUPowerOnCurrentDay day = map.get(currentSelect);
        if (null == day) {
            day = new ECUPowerOnCurrentDay();
        }
        bundle.putParcelable("currentDay", day);
        message.setData(bundle);
        uiHandler.sendMessage(message);
    }

    private void sendGraphDate(String position, String date, Handler uiHandler) {
        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putString("graphPosition", position);
        bundle.putString("graphDate", date);
        message.what = 8;
        message.setData(bundle);
        uiHandler.sendMessage(message);
    }

    // first entry holds the request url, second the request parameters
    private List<HashMap<String, String>> buildRequest(String ecuId, String systemId, String presentSelectDate,
                                                       String selectPosition) {
        List<HashMap<String, String>> unList = new ArrayList<>();
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("ecuId", ecuId);
            map.put("systemId", systemId);
            String requestUrl = "https://app.api.solar-monitor.example:9223/solar-api-web/api/view/production/ecu/getPowerOnCurrentDay";
            String utcDayDate = null;
            try {
                // If this conversion fails, utcDayDate stays null and the end dates for tabs "1"
                // and "2" are built from null.
                utcDayDate = InstallerUtils.formatCache(presentSelectDate, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An unknown position keeps the day URL without a "date" parameter. Tab "3" sends only
            // ecuId and systemId to the all-years URL.
            switch (selectPosition) {
                case "0":
                    map.put("date", presentSelectDate);
                    break;
                case "1":
                    String formatUtcBegin;
                    try {
                        // The start date comes from shiftDateByDays with 30 days, and the end date
                        // is the selected day. Both are written as year, month and day joined
                        // without separators.
                        formatUtcBegin = InstallerUtils.shiftDateByDays(presentSelectDate, 30, 0, 1);
                        String formatBegin = InstallerUtils.getYear(formatUtcBegin) + InstallerUtils.getMonth(formatUtcBegin) + InstallerUtils.getDayOfMonth(formatUtcBegin);
                        map.put("start", formatBegin);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    String dateToEnd = InstallerUtils.getYear(utcDayDate) + InstallerUtils.getMonth(utcDayDate) + InstallerUtils.getDayOfMonth(utcDayDate);
                    map.put("end", dateToEnd);
                    requestUrl = "https://app.api.solar-monitor.example:9223/solar-api-web/api/view/production/ecu/getDailyEnergyInPeriod";
                    break;
                case "2":
                    try {
                        // Same pattern at month granularity: the start date comes from a 12-month
                        // shift, and both ends drop the day.
                        formatUtcBegin = InstallerUtils.shiftDateByMonths(presentSelectDate, 12, 0, 1);
                        String formatBegin = InstallerUtils.getYear(formatUtcBegin) + InstallerUtils.getMonth(formatUtcBegin);
                        map.put("start", formatBegin);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    dateToEnd = InstallerUtils.getYear(utcDayDate) + InstallerUtils.getMonth(utcDayDate);
                    map.put("end", dateToEnd);
                    requestUrl = "https://app.api.solar-monitor.example:9223/solar-api-web/api/view/production/ecu/getMonthlyEnergyInPeriod";
                    break;
                case "3":
                    requestUrl = "https://app.api.solar-monitor.example:9223/solar-api-web/api/view/production/ecu/getYearlyEnergyInAll";
                    break;
            }
            HashMap<String, String> urlMap = new HashMap<>();
            urlMap.put("url", requestUrl);
            unList.add(urlMap);
            unList.add(map);
        } catch (Exception e) {
            Logger.e(e, EcuDataPresenter.class.getName());
        }
        return unList;
    }
}
