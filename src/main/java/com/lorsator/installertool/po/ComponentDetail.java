/*
 * Bean carrying one component's placement and links: an inverter device id and channel, a type,
 * info ids for inverter, panel, ECU and string, integer x/y coordinates and panel angle, a
 * substring count, a Panel object, and an ordered map of power readings. Fields are filled one by
 * one through setters. toString prints the scalar fields but not the Panel object or the power
 * map.
 */
package com.lorsator.installertool.po;

import java.util.LinkedHashMap;

public class ComponentDetail {
    private String inverterdevid ;
    private String channel ;
    //类型
    private String type ;
    private String inverterInfoId ;
    //坐标
    private int xposition ;
    private int yposition;
    private int panelangle;
    private String panelinfoId;
    /**
     * Kept alongside panelinfoId; setting one of them does not update the other.
     */
    private Panel panelInfo;
    private String ecuinfoId;
    private String stringinfoId;
    private int substringNum;

    /**
     * LinkedHashMap keeps keys in insertion order, so iterating it returns readings in the order
     * they were put. It starts empty, but setPowerInfo can replace it with any map, including
     * null.
     */
    private LinkedHashMap<String,String> powerInfo = new LinkedHashMap();

    public String getChannel() {
        return channel;
    }

    public String getEcuinfoId() {
        return ecuinfoId;
    }

    public String getInverterInfoId() {
        return inverterInfoId;
    }

    public String getInverterdevid() {
        return inverterdevid;
    }

    public Panel getPanelInfo() {
        return panelInfo;
    }

    public int getPanelangle() {
        return panelangle;
    }

    public String getPanelinfoId() {
        return panelinfoId;
    }

    /**
     * Returns the live map, so puts made by the caller change this object's readings.
     */
    public LinkedHashMap<String, String> getPowerInfo() {
        return powerInfo;
    }

    public String getStringinfoId() {
        return stringinfoId;
    }

    public int getSubstringNum() {
        return substringNum;
    }

    public String getType() {
        return type;
    }

    public int getXposition() {
        return xposition;
    }

    public int getYposition() {
        return yposition;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setEcuinfoId(String ecuinfoId) {
        this.ecuinfoId = ecuinfoId;
    }

    public void setInverterInfoId(String inverterInfoId) {
        this.inverterInfoId = inverterInfoId;
    }

    public void setInverterdevid(String inverterdevid) {
        this.inverterdevid = inverterdevid;
    }

    public void setPanelInfo(Panel panelInfo) {
        this.panelInfo = panelInfo;
    }

    public void setPanelangle(int panelangle) {
        this.panelangle = panelangle;
    }

    public void setPanelinfoId(String panelinfoId) {
        this.panelinfoId = panelinfoId;
    }

    public void setPowerInfo(LinkedHashMap<String, String> powerInfo) {
        this.powerInfo = powerInfo;
    }

    public void setStringinfoId(String stringinfoId) {
        this.stringinfoId = stringinfoId;
    }

    public void setSubstringNum(int substringNum) {
        this.substringNum = substringNum;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setXposition(int xposition) {
        this.xposition = xposition;
    }

    public void setYposition(int yposition) {
        this.yposition = yposition;
    }

    @Override
    public String toString() {
        return "ComponentDetail{" +
                "inverterdevid='" + inverterdevid + '\'' +
                ", channel='" + channel + '\'' +
                ", type=" + type +
                ", inverterInfoId='" + inverterInfoId + '\'' +
                ", xposition=" + xposition +
                ", yposition=" + yposition +
                ", panelangle=" + panelangle +
                ", panelinfoId='" + panelinfoId + '\'' +
                ", ecuinfoId='" + ecuinfoId + '\'' +
                ", stringinfoId='" + stringinfoId + '\'' +
                ", substringNum=" + substringNum +
                '}';
    }
}
