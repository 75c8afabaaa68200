/*
 * Bundles six collections: four maps and two lists that hold display, sort, comparison, filter and
 * search settings and a history of past searches. The constructor fills each field with an empty
 * HashMap or ArrayList, so a new object never returns null. The getters hand out these same
 * collections, so callers change entries in place and every holder of this object sees the change.
 */
package com.lorsator.installertool.po.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserControllerInfo {
    private Map<String, String> showInfo; //展示信息
    private List<String> sortInfo; //排序规则
    /**
     * compareInfo is the only map with Object values, so readers must cast what they take out.
     */
    private Map<String, Object> compareInfo; //对比信息
    private Map<String, String> filterInfo;//过滤信息  多个根据需求定义
    private List<String> historyInfo;//SN号 搜索历史
    private Map<String, String> searchInfo;//搜索需要展示的信息

    public UserControllerInfo() {
        this.showInfo = new HashMap<>();
        this.sortInfo = new ArrayList<>();
        this.compareInfo = new HashMap<>();
        this.filterInfo = new HashMap<>();
        this.historyInfo = new ArrayList<>();
        this.searchInfo = new HashMap<>();
    }

    public Map<String, Object> getCompareInfo() {
        return compareInfo;
    }

    public Map<String, String> getFilterInfo() {
        return filterInfo;
    }

    public List<String> getHistoryInfo() {
        return historyInfo;
    }

    public Map<String, String> getSearchInfo() {
        return searchInfo;
    }

    public Map<String, String> getShowInfo() {
        return showInfo;
    }

    public List<String> getSortInfo() {
        return sortInfo;
    }

    /**
     * Each setter stores the caller's collection itself; passing null makes the matching getter
     * return null from then on.
     */
    public void setCompareInfo(Map<String, Object> compareInfo) {
        this.compareInfo = compareInfo;
    }

    public void setFilterInfo(Map<String, String> filterInfo) {
        this.filterInfo = filterInfo;
    }

    public void setHistoryInfo(List<String> historyInfo) {
        this.historyInfo = historyInfo;
    }

    public void setSearchInfo(Map<String, String> searchInfo) {
        this.searchInfo = searchInfo;
    }

    public void setShowInfo(Map<String, String> showInfo) {
        this.showInfo = showInfo;
    }

    public void setSortInfo(List<String> sortInfo) {
        this.sortInfo = sortInfo;
    }

    @Override
    public String toString() {
        // Each collection prints through its own toString, so maps show as {key=value} and lists
        // as [a, b]; HashMap entry order is not fixed.
        return "InstallerControllerInfo{" +
                "showInfo=" + showInfo +
                ", sortInfo=" + sortInfo +
                ", compareInfo=" + compareInfo +
                ", filterInfo=" + filterInfo +
                ", historyInfo=" + historyInfo +
                ", searchInfo=" + searchInfo +
                '}';
    }
}
