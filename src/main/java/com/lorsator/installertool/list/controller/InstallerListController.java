package com.lorsator.installertool.list.controller;

import com.lorsator.installertool.po.list.InstallerControllerInfo;
import com.lorsator.installertool.util.GsonHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Installer list of a distributor. Its state is kept in the preference "InstallerInfo" as
 * InstallerControllerInfo JSON.
 */
public class InstallerListController extends BaseListController {

    private static final String PREFERENCE_KEY = "InstallerInfo";

    @Override
    protected void setDefaults() {
        showInfo = new HashMap<>();
        showInfo.put("position", "2");
        showInfo.put("create_datetime", "1");
        showInfo.put("email", "2");
        showInfo.put("user_tel", "2");
        showInfo.put("company_name", "2");
        showInfo.put("end_count", "2");
        // ListFunctionMainActivity reads exactly these seven entries.
        sortInfo = new ArrayList<>(Arrays.asList("2username", "2position", "1create_datetime",
                "2email", "2user_tel", "2company_name", "2end_count"));
        compareInfo = new HashMap<>();
        compareInfo.put("2end_count", "");
        compareInfo.put("4end_count", "");
        filterInfo = new HashMap<>();
        historyInfo = new ArrayList<>();
    }

    @Override
    protected String getOwnerKey() {
        return "parentid";
    }

    @Override
    protected boolean restore() {
        String json = readPreference(PREFERENCE_KEY);
        if (json == null || "".equals(json)) {
            return false;
        }
        InstallerControllerInfo info = GsonHelper.fromJson(json, InstallerControllerInfo.class);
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
        InstallerControllerInfo info = new InstallerControllerInfo();
        info.setShowInfo(showInfo);
        info.setSortInfo(sortInfo);
        info.setCompareInfo(compareInfo);
        info.setFilterInfo(filterInfo);
        info.setHistoryInfo(historyInfo);
        writePreference(PREFERENCE_KEY, GsonHelper.toJson(info));
    }

    @Override
    public String getListType() {
        return "installer";
    }
}
