/*
 * Groups three lookup tables: CONTINENT and MARKET are lists of String-to-String maps, while
 * TIMEZONE maps a String key to an inner String-to-String map. Nothing is created in advance, so
 * each getter returns null until its setter runs, and setters store the given object itself.
 */
package com.lorsator.installertool.po.setting;

import java.util.List;
import java.util.Map;

public class FullCountryStateToolsInfo {

    private List<Map<String, String>> CONTINENT;
    private List<Map<String, String>> MARKET;
    private Map<String, Map<String, String>> TIMEZONE;

    public List<Map<String, String>> getCONTINENT() {
        return CONTINENT;
    }

    public List<Map<String, String>> getMARKET() {
        return MARKET;
    }

    public Map<String, Map<String, String>> getTIMEZONE() {
        return TIMEZONE;
    }

    public void setCONTINENT(List<Map<String, String>> CONTINENT) {
        this.CONTINENT = CONTINENT;
    }

    public void setMARKET(List<Map<String, String>> MARKET) {
        this.MARKET = MARKET;
    }

    public void setTIMEZONE(Map<String, Map<String, String>> TIMEZONE) {
        this.TIMEZONE = TIMEZONE;
    }
}
