/*
 * Groups report figures for one year and season. There are three maps for end users, capacity and
 * devices, and a matching installer-prefixed set of three. The end-user maps hold Integer counts,
 * while capacity and device values are kept as Strings, so any numeric use needs parsing. It is a
 * plain holder with no Parcelable support.
 */
package com.lorsator.installertool.po;

import java.util.HashMap;
import java.util.Map;

public class InstallerManageReport {
    /**
     * year and season are Strings with no format check, and they stay null until set.
     */
    private String year;                            // 年份
    private String season;                          // 季度
    /**
     * The six maps start empty rather than null, so keys can be read or added at once. A setter
     * given null replaces that default, and later reads then return null.
     */
    private Map<String, Integer> endUser = new HashMap<>();
    private Map<String, String> capacity = new HashMap<>();
    private Map<String, String> device = new HashMap<>();
    private Map<String, Integer> installerEndUser = new HashMap<>();
    private Map<String, String> installerCapacity = new HashMap<>();
    private Map<String, String> installerDevice = new HashMap<>();

    public Map<String, String> getCapacity() {
        return capacity;
    }

    public Map<String, String> getDevice() {
        return device;
    }

    public Map<String, Integer> getEndUser() {
        return endUser;
    }

    public Map<String, String> getInstallerCapacity() {
        return installerCapacity;
    }

    public Map<String, String> getInstallerDevice() {
        return installerDevice;
    }

    public Map<String, Integer> getInstallerEndUser() {
        return installerEndUser;
    }

    public String getSeason() {
        return season;
    }

    public String getYear() {
        return year;
    }

    public void setCapacity(Map<String, String> capacity) {
        this.capacity = capacity;
    }

    public void setDevice(Map<String, String> device) {
        this.device = device;
    }

    public void setEndUser(Map<String, Integer> endUser) {
        this.endUser = endUser;
    }

    public void setInstallerCapacity(Map<String, String> installerCapacity) {
        this.installerCapacity = installerCapacity;
    }

    public void setInstallerDevice(Map<String, String> installerDevice) {
        this.installerDevice = installerDevice;
    }

    public void setInstallerEndUser(Map<String, Integer> installerEndUser) {
        this.installerEndUser = installerEndUser;
    }

    public void setSeason(String season) {
        this.season = season;
    }

    public void setYear(String year) {
        this.year = year;
    }

    @Override
    public String toString() {
        // Prints every field, with maps rendered by their own toString. HashMap gives no fixed
        // entry order, so the order can differ between runs.
        return "InstallerManageReport{" +
                "year='" + year + '\'' +
                ", season='" + season + '\'' +
                ", endUser=" + endUser +
                ", capacity=" + capacity +
                ", device=" + device +
                ", installerEndUser=" + installerEndUser +
                ", installerCapacity=" + installerCapacity +
                ", installerDevice=" + installerDevice +
                '}';
    }
}
