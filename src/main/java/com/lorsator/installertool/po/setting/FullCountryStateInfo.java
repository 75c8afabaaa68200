/*
 * Wraps a single list of String-to-String maps, RECORDS, which stays null until setRECORDS is
 * called.
 */
package com.lorsator.installertool.po.setting;

import java.util.List;
import java.util.Map;

public class FullCountryStateInfo {

    private List<Map<String, String>> RECORDS;


    public List<Map<String, String>> getRECORDS() {
        return RECORDS;
    }

    public void setRECORDS(List<Map<String, String>> RECORDS) {
        this.RECORDS = RECORDS;
    }

}
