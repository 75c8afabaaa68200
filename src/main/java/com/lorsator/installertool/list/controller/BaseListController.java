/*
 * Holds a paged list screen's show, sort, compare, filter and history state and turns it into the
 * page models requested for each page. load must run first: it sets the owner id and grade, then
 * restores the saved state from the preference or falls back to setDefaults. saveSearchInfo,
 * setHistory and resetInfo write the state back as JSON. The search values from updateQueryParams
 * stay in memory only, and load clears them.
 */
package com.lorsator.installertool.list.controller;

import com.lorsator.installertool.list.controller.api.ListController;
import com.lorsator.installertool.po.list.PageInstallerModel;
import com.lorsator.installertool.po.list.PageUserModel;
import com.lorsator.installertool.po.list.SearchCommunicateInfo;
import com.lorsator.installertool.po.list.UserControllerInfo;
import com.lorsator.installertool.util.FormUtils;
import com.lorsator.installertool.util.GsonHelper;
import com.lorsator.installertool.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Common part of the two list controllers. The subclasses give the defaults, the owner key of the
 * query and the preference that keeps the state. UserControllerInfo and InstallerControllerInfo
 * are field-for-field copies that give the same JSON, so both lists store their state through
 * UserControllerInfo.
 */
public abstract class BaseListController implements ListController {

    protected Map<String, String> showInfo = new HashMap<>();
    protected List<String> sortInfo = new ArrayList<>();
    protected Map<String, Object> compareInfo = new HashMap<>();
    protected Map<String, String> filterInfo = new HashMap<>();
    protected ArrayList<String> historyInfo = new ArrayList<>();
    protected Map<String, String> searchInfo = new HashMap<>();
    protected String ownerId;
    protected int grade;

    protected abstract void setDefaults();

    /**
     * Query key that carries the id of the user whose list is shown.
     */
    protected abstract String getOwnerKey();

    /**
     * Preference that keeps the state as JSON.
     */
    protected abstract String getPreferenceKey();

    /**
     * Reads the saved state; returns false when nothing is saved.
     */
    protected boolean restore() {
        String json = readPreference(getPreferenceKey());
        // Missing or empty JSON, or a null result from GsonHelper, makes load fall back to
        // setDefaults.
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

    protected void save() {
        UserControllerInfo info = new UserControllerInfo();
        info.setShowInfo(showInfo);
        info.setSortInfo(sortInfo);
        info.setCompareInfo(compareInfo);
        info.setFilterInfo(filterInfo);
        info.setHistoryInfo(historyInfo);
        writePreference(getPreferenceKey(), GsonHelper.toJson(info));
    }

    @Override
    public void load(String userId, int grade) {
        this.ownerId = userId;
        this.grade = grade;
        // Defaults apply only when nothing usable was saved; a restored state is used as it is.
        if (!restore()) {
            setDefaults();
        }
        // The search values are not part of the saved state, so each load starts without them.
        searchInfo = new HashMap<>();
    }

    @Override
    public void updateQueryParams(Map<String, Object> query) {
        Map<String, String> newQuery = new HashMap<>();
        for (Map.Entry<String, Object> e : query.entrySet()) {
            // Every value becomes a string, and null becomes an empty string.
            newQuery.put(e.getKey(), e.getValue() == null ? "" : e.getValue().toString());
        }
        searchInfo = newQuery;
    }

    @Override
    public PageUserModel createUserPage(int pageNow) {
        PageUserModel page = new PageUserModel();
        page.setPageNow(pageNow);
        // Rows before the page are skipped: page 1 starts at 0, and with a page size of 20 page 3
        // starts at 40.
        page.setStartCount((pageNow - 1) * page.getPageSize());
        page.setFilter(buildFilter());
        page.setSort(FormUtils.expandPositionFields(sortInfo));
        page.setCompare(FormUtils.removeEmptyValues(compareInfo));
        page.setQuery(buildQuery());
        return page;
    }

    @Override
    public PageInstallerModel createInstallerPage(int pageNow) {
        PageInstallerModel page = new PageInstallerModel();
        page.setPageNow(pageNow);
        page.setStartCount((pageNow - 1) * page.getPageSize());
        page.setFilter(buildFilter());
        page.setSort(FormUtils.expandPositionFields(sortInfo));
        page.setCompare(FormUtils.removeEmptyValues(compareInfo));
        page.setQuery(buildQuery());
        return page;
    }

    /**
     * The flag filters as FormUtils.buildShareParams writes them ("share_flag&1/share_flag&2/..."),
     * then the chosen status codes in the same form ("status&1/status&3/").
     */
    private List<String> buildFilter() {
        // The filter is copied so that removing system_status leaves the saved filterInfo
        // unchanged.
        Map<String, String> flags = new LinkedHashMap<>(filterInfo);
        String systemStatus = flags.remove("system_status");
        List<String> filter = FormUtils.buildShareParams(flags);
        if (systemStatus != null && !"".equals(systemStatus)) {
            StringBuilder builder = new StringBuilder();
            // Each character is one status code, so "204" becomes "status&2/status&0/status&4/",
            // added as one entry after the flag entries.
            for (char code : systemStatus.toCharArray()) {
                builder.append("status&").append(code).append("/");
            }
            filter.add(builder.toString());
        }
        return filter;
    }

    private Map<String, Object> buildQuery() {
        Map<String, Object> query = new HashMap<>(searchInfo);
        query = FormUtils.removeEmptyValues(query);
        // The owner id is put in after the empty values are removed, so it is always present and
        // replaces any search value under the same key.
        query.put(getOwnerKey(), ownerId);
        return query;
    }

    @Override
    public List<String> getHistory() {
        // Returns the live list, so a caller that changes it changes the controller's history
        // without saving it.
        return historyInfo;
    }

    @Override
    public void setHistory(List<String> history) {
        // A null history is stored as an empty list, and the copy keeps later changes to the
        // caller's list out of the controller.
        historyInfo = history == null ? new ArrayList<>() : new ArrayList<>(history);
        save();
    }

    @Override
    public void resetInfo() {
        // History survives the reset: setDefaults may replace historyInfo, so the old list is put
        // back before saving.
        ArrayList<String> history = historyInfo;
        setDefaults();
        historyInfo = history;
        save();
    }

    @Override
    public void saveSearchInfo(SearchCommunicateInfo info) {
        // A part the caller leaves null keeps its current value; the others are copied in,
        // followed by one save.
        if (info.getShowInfo() != null) {
            showInfo = new HashMap<>(info.getShowInfo());
        }
        if (info.getSortInfo() != null) {
            sortInfo = new ArrayList<>(info.getSortInfo());
        }
        if (info.getCompareInfo() != null) {
            compareInfo = new HashMap<>(info.getCompareInfo());
        }
        if (info.getFilterInfo() != null) {
            filterInfo = new HashMap<>(info.getFilterInfo());
        }
        save();
    }

    @Override
    public SearchCommunicateInfo fillSearchInfo(SearchCommunicateInfo info) {
        // Every part is copied, so edits to the returned info reach the controller only through
        // saveSearchInfo.
        info.setShowInfo(new HashMap<>(showInfo));
        info.setSortInfo(new ArrayList<>(sortInfo));
        // Compare values are turned into strings for the shared info, and nulls stay null.
        Map<String, String> compare = new HashMap<>();
        for (Map.Entry<String, Object> e : compareInfo.entrySet()) {
            compare.put(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
        }
        info.setCompareInfo(compare);
        info.setFilterInfo(new HashMap<>(filterInfo));
        info.setHistoryInfo(new ArrayList<>(historyInfo));
        return info;
    }

    @Override
    public Map<String, String> getShowInfo() {
        return showInfo;
    }

    protected static String readPreference(String key) {
        return PreferenceUtils.getPreference(key);
    }

    protected static void writePreference(String key, String value) {
        PreferenceUtils.putPreference(key, value);
    }
}
