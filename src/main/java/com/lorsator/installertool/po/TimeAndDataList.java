/*
 * Pairs a list of Double values named date with a list of Strings; both start null, and nothing
 * keeps their lengths equal.
 */
package com.lorsator.installertool.po;

import java.util.List;

public class TimeAndDataList {
    private List<Double> date;
    private List<String> list;


    public List<Double> getDate() {
        return date;
    }

    public List<String> getList() {
        return list;
    }


    public void setDate(List<Double> date) {
        this.date = date;
    }

    public void setList(List<String> list) {
        this.list = list;
    }
}
