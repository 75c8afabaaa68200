/*
 * Container for location lookup data. countryMap maps a key to a map of strings, stateMap adds one
 * more level of string maps under each key, and countryList holds plain strings. All three start
 * empty rather than null, and each setter swaps in a whole new collection.
 */
package com.lorsator.installertool.po;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CountryStateInfo {
    /**
     * HashMap keeps no iteration order, so walking either map gives no fixed sequence; countryList
     * is the only ordered collection here.
     */
    Map<String,Map<String,String>> countryMap = new HashMap();
    Map<String,Map<String,Map<String,String>>> stateMap = new HashMap<>();

    List<String> countryList = new ArrayList<>();

    public List<String> getCountryList() {
        return countryList;
    }

    public Map<String, Map<String, String>> getCountryMap() {
        return countryMap;
    }

    public Map<String, Map<String, Map<String, String>>> getStateMap() {
        return stateMap;
    }

    public void setCountryList(List<String> countryList) {
        this.countryList = countryList;
    }

    public void setCountryMap(Map<String, Map<String, String>> countryMap) {
        this.countryMap = countryMap;
    }

    public void setStateMap(Map<String, Map<String, Map<String, String>>> stateMap) {
        this.stateMap = stateMap;
    }

    @Override
    public String toString() {
        return "CountryStateInfo{" +
                "countryMap=" + countryMap +
                ", stateMap=" + stateMap +
                ", countryList=" + countryList +
                '}';
    }
}
