package com.lorsator.installertool.list.controller.api;

import com.lorsator.installertool.po.list.PageInstallerModel;
import com.lorsator.installertool.po.list.PageUserModel;
import com.lorsator.installertool.po.list.SearchCommunicateInfo;

import java.util.List;
import java.util.Map;

/**
 * State of one customer list (end users or installers) as ListPager drives it: which fields the
 * rows show, the sort, compare and filter choices of ListFunctionMainActivity, the search query
 * and the search history. It builds the page request that is sent as "pageModel".
 */
public interface ListController {

    /**
     * Shows the list of the given owner; the saved show/sort/compare/filter/history state is
     * restored and the search query starts empty.
     */
    void load(String userId, int grade);

    /**
     * UserListController returns "user", InstallerListController returns "installer".
     */
    String getListType();

    /**
     * Replaces the search query with the given {field: text} map.
     */
    void updateQueryParams(Map<String, Object> query);

    /**
     * Builds the end-user page request for page pageNow from the current sort, filter and query
     * choices.
     */
    PageUserModel createUserPage(int pageNow);

    /**
     * Installer counterpart of createUserPage.
     */
    PageInstallerModel createInstallerPage(int pageNow);

    /**
     * Search history, oldest first. Always an ArrayList.
     */
    List<String> getHistory();

    /**
     * Whatever list is passed here, getHistory still promises an ArrayList.
     */
    void setHistory(List<String> history);

    /**
     * Puts show, sort, compare and filter back to their defaults; the history is kept.
     */
    void resetInfo();

    /**
     * Keeps the show, sort, compare and filter choices returned by the function page.
     */
    void saveSearchInfo(SearchCommunicateInfo searchInfo);

    /**
     * Copies this list's state into the given info and returns it.
     */
    SearchCommunicateInfo fillSearchInfo(SearchCommunicateInfo searchInfo);

    /**
     * Field key to "2" (shown) or "1" (hidden), as the row adapters read it.
     */
    Map<String, String> getShowInfo();
}
