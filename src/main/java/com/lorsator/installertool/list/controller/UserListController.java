package com.lorsator.installertool.list.controller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * End-user (site) list. Its state is kept in the preference "UserInfo" as UserControllerInfo JSON.
 */
public class UserListController extends BaseListController {

    @Override
    protected void setDefaults() {
        // Creation time and inverter type start hidden ("1"); every other field starts shown.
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
        // This list starts with filters set, while the installer list's filter map starts empty;
        // resetInfo restores these values.
        filterInfo.put("system_status", "1234");
        filterInfo.put("share_flag", "0");
        filterInfo.put("meter_flag", "0");
        historyInfo = new ArrayList<>();
    }

    @Override
    protected String getPreferenceKey() {
        // Differs from the installer list's "InstallerInfo" so each list restores only its own
        // saved state.
        return "UserInfo";
    }

    @Override
    protected String getOwnerKey() {
        return "installerId";
    }

    @Override
    public String getListType() {
        return "user";
    }
}
