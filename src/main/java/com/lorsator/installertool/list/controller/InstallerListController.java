package com.lorsator.installertool.list.controller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Installer list of a distributor. Its state is kept in the preference "InstallerInfo" (the JSON
 * of InstallerControllerInfo, which is the same as that of UserControllerInfo).
 */
public class InstallerListController extends BaseListController {

    @Override
    protected void setDefaults() {
        // Values follow getShowInfo, "2" shown and "1" hidden; only the creation time starts
        // hidden.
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
        // Both end_count compare entries start present with an empty value, and resetInfo brings
        // them back.
        compareInfo = new HashMap<>();
        compareInfo.put("2end_count", "");
        compareInfo.put("4end_count", "");
        filterInfo = new HashMap<>();
        historyInfo = new ArrayList<>();
    }

    @Override
    protected String getPreferenceKey() {
        // Differs from the user list's "UserInfo" so each list restores only its own saved state.
        return "InstallerInfo";
    }

    @Override
    protected String getOwnerKey() {
        return "parentid";
    }

    @Override
    public String getListType() {
        return "installer";
    }
}
