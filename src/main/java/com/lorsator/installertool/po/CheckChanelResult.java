/*
 * Result of a channel check: a flag saying whether something already exists, and the list of
 * existing entries, which stays null until it is set.
 */
package com.lorsator.installertool.po;

import java.util.List;

public class CheckChanelResult {
    //是否已经存在
    private boolean exist;
    private List<String> existList;

    public List<String> getExistList() {
        return existList;
    }

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    public void setExistList(List<String> existList) {
        this.existList = existList;
    }
}
