package com.lorsator.installertool.list.controller;

import com.lorsator.installertool.po.list.UserControllerInfo;
import com.lorsator.installertool.util.GsonHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * End-user (site) list. Its state is kept in the preference "UserInfo" as UserControllerInfo JSON.
 */
public class UserListController extends BaseListController {

    private static final String PREFERENCE_KEY = "UserInfo";

    @Override
    protected void setDefaults() {
        showInfo = new HashMap<>();
        showInfo.put("status", "2");
        showInfo.put("ecu_dev_id", "2");
        showInfo.put("position", "2");
        showInfo.put("create_datetime", "1");
        showInfo.put("capacity", "2");
        showInfo.put("email", "2");
        showInfo.put("user_tel", "2");
        showInfo.put("system_type", "2");
        showInfo.put("inverter_type", "1");
        // ListFunctionMainActivity reads exactly these seven entries, in this order; the last
        // three have no sort box there and stay off ("2").
        sortInfo = new ArrayList<>(Arrays.asList("2username", "2ecu_dev_id", "2position",
                "1create_datetime", "2capacity", "2email", "2user_tel"));
        compareInfo = new HashMap<>();
        filterInfo = new HashMap<>();
        filterInfo.put("system_status", "1234");
        filterInfo.put("share_flag", "0");
        filterInfo.put("meter_flag", "0");
        historyInfo = new ArrayList<>();
    }

    @Override
    protected String getOwnerKey() {
        return "installerId";
    }

    @Override
    protected boolean restore() {
        String json = readPreference(PREFERENCE_KEY);
        if (json == null || "".equals(json)) {
            return false;
        }
        UserControllerInfo info = GsonHelper.fromJson(json, UserControllerInfo.class);
        if (info == null) {
            return false;
        }
        showInfo = info.getShowInfo() == null ? new HashMap<>() : info.getShowInfo();
        sortInfo = info.getSortInfo();
        compareInfo = info.getCompareInfo() == null ? new HashMap<>() : info.getCompareInfo();
        filterInfo = info.getFilterInfo() == null ? new HashMap<>() : info.getFilterInfo();
        historyInfo = info.getHistoryInfo() == null ? new ArrayList<>() : new ArrayList<>(info.getHistoryInfo());
        return true;
    }

    @Override
    protected void save() {
        UserControllerInfo info = new UserControllerInfo();
        info.setShowInfo(showInfo);
        info.setSortInfo(sortInfo);
        info.setCompareInfo(compareInfo);
        info.setFilterInfo(filterInfo);
        info.setHistoryInfo(historyInfo);
        writePreference(PREFERENCE_KEY, GsonHelper.toJson(info));
    }

    @Override
    public String getListType() {
        return "user";
    }
}
