/*
 * Describes one paged request for user data and the page returned. It holds the rows per page, the
 * current page, the filter, sort, compare and query settings, and the resulting list of
 * UserAdapterInfo with its totals. All values are stored as handed in. No method derives
 * pageCount, startCount or total from the others.
 */
package com.lorsator.installertool.po.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *      用户请求表格数据类
 */

public class PageUserModel {

    private int total = 0;//该条件下，所有数据条数
    private List<String> filter;
    /**
     * pageSize defaults to 15 and pageNow to 1. The setters take any int, including zero or
     * negative values, without checks.
     */
    private int pageSize = 15;//每页数量
    /**
     * The data list and the filter, sort, compare and query collections start null, so readers
     * must handle null until they are set.
     */
    private ArrayList<UserAdapterInfo> dataList;//用户数据列表
    private int pageCount;//筛选出来数据的总页数
    private int pageNow = 1;//当前指向的页数
    private Map < String , Object > compare;
    private Map< String , Object> query;
    private List< String > sort;
    private int startCount = 0;//筛选出来的数据在总和的开始数据

    public Map < String, Object > getCompare ( ) {
        return compare;
    }

    public ArrayList < UserAdapterInfo > getDataList ( ) {
        return dataList;
    }

    public List < String > getFilter ( ) {
        return filter;
    }

    public int getPageCount ( ) {
        return pageCount;
    }

    public int getPageNow ( ) {
        return pageNow;
    }

    public int getPageSize ( ) {
        return pageSize;
    }

    public Map < String, Object > getQuery ( ) {
        return query;
    }

    public List < String > getSort ( ) {
        return sort;
    }

    public int getStartCount ( ) {
        return startCount;
    }

    public int getTotal ( ) {
        return total;
    }

    public void setCompare ( Map < String, Object > compare ) {
        this.compare = compare;
    }

    public void setDataList ( ArrayList < UserAdapterInfo > dataList ) {
        this.dataList = dataList;
    }

    public void setFilter ( List < String > filter ) {
        this.filter = filter;
    }

    public void setPageCount ( int pageCount ) {
        this.pageCount = pageCount;
    }

    public void setPageNow ( int pageNow ) {
        this.pageNow = pageNow;
    }

    public void setPageSize ( int pageSize ) {
        this.pageSize = pageSize;
    }

    public void setQuery ( Map < String, Object > query ) {
        this.query = query;
    }

    public void setSort ( List < String > sort ) {
        this.sort = sort;
    }

    public void setStartCount ( int startCount ) {
        this.startCount = startCount;
    }

    public void setTotal ( int total ) {
        this.total = total;
    }
}
