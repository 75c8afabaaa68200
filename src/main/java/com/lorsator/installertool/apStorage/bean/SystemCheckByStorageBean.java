package com.lorsator.installertool.apStorage.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the self-check warning lists of the storage system, its PCS units and its switches, plus a
 * map of warning flags ("flag", "error").
 */
public class SystemCheckByStorageBean {
    private List<Map<String, String>> systemWarningInfo = new ArrayList<>();
    private List<Map<String, String>> pcsWarningInfo = new ArrayList<>();
    private List<Map<String, String>> switchWarningInfo = new ArrayList<>();
    private Map<String, String> warningFlagInfo = new HashMap<>();

    /**
     * Starts with empty, non-null collections, so the getters need no null check unless the other
     * constructor was given nulls.
     */
    public SystemCheckByStorageBean() {
    }

    /** Keeps the given references without copying them. */
    public SystemCheckByStorageBean(List<Map<String, String>> systemWarningInfo, List<Map<String, String>> pcsWarningInfo,
                                    List<Map<String, String>> switchWarningInfo, Map<String, String> warningFlagInfo) {
        this.systemWarningInfo = systemWarningInfo;
        this.pcsWarningInfo = pcsWarningInfo;
        this.switchWarningInfo = switchWarningInfo;
        this.warningFlagInfo = warningFlagInfo;
    }

    /**
     * This returns the live list, so changes made through it show in the bean.
     */
    public List<Map<String, String>> getSystemWarningInfo() {
        return systemWarningInfo;
    }

    public List<Map<String, String>> getPcsWarningInfo() {
        return pcsWarningInfo;
    }

    public List<Map<String, String>> getSwitchWarningInfo() {
        return switchWarningInfo;
    }

    public Map<String, String> getWarningFlagInfo() {
        return warningFlagInfo;
    }
}
