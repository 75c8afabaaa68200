/*
 * Bundles the show, sort, compare, filter, history and search settings used by several screens
 * into one mutable holder. The constructor gives every collection an empty instance, so getters
 * return non-null unless a setter has passed null. Getters hand out the live collections, so a
 * caller that adds to a returned map or list changes this object directly.
 */
package com.lorsator.installertool.po.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提供给SearchActivity,DetailActivity,ListUnitActivity通用信息<br>
 *
 */

public class InstallerControllerInfo {
    private Map < String, String> showInfo;
    private List < String> sortInfo;
    /**
     * compareInfo is the only map here with Object values, unlike the String-to-String maps beside
     * it, so code reading it must cast each value.
     */
    private Map < String, Object> compareInfo;
    private Map < String, String> filterInfo;

    private List < String> historyInfo;

    private Map < String, String> searchInfo;

    public InstallerControllerInfo ( ) {
        showInfo = new HashMap <> ( );
        sortInfo = new ArrayList <> ( );
        compareInfo = new HashMap <> ( );
        filterInfo = new HashMap <> ( );
        historyInfo = new ArrayList <> ( );
        searchInfo = new HashMap <> ( );
    }

    public Map < String, Object> getCompareInfo ( ) {
        return compareInfo;
    }

    public Map < String, String> getFilterInfo ( ) {
        return filterInfo;
    }

    public List < String> getHistoryInfo ( ) {
        return historyInfo;
    }

    public Map < String, String> getSearchInfo ( ) {
        return searchInfo;
    }

    public Map < String, String> getShowInfo ( ) {
        return showInfo;
    }

    public List < String> getSortInfo ( ) {
        return sortInfo;
    }

    /**
     * Setters store the given reference itself, so later changes the caller makes to that
     * collection also show up here.
     */
    public void setCompareInfo ( Map < String, Object> compareInfo ) {
        this.compareInfo = compareInfo;
    }

    public void setFilterInfo ( Map < String, String> filterInfo ) {
        this.filterInfo = filterInfo;
    }

    public void setHistoryInfo ( List < String> historyInfo ) {
        this.historyInfo = historyInfo;
    }

    public void setSearchInfo ( Map < String, String> searchInfo ) {
        this.searchInfo = searchInfo;
    }

    public void setShowInfo ( Map < String, String> showInfo ) {
        this.showInfo = showInfo;
    }

    public void setSortInfo ( List < String> sortInfo ) {
        this.sortInfo = sortInfo;
    }

    @Override
    public String toString ( ) {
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
