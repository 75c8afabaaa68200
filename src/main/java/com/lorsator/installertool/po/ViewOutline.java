/*
 * Groups a system id, a view info id, an info id, an ECU id and two int type codes for one viewed
 * item, with plain accessors and a toString that renders them on one line. It does not implement
 * Parcelable, so unlike User and UserGist it cannot be written into a Parcel as it stands.
 */
package com.lorsator.installertool.po;

public class ViewOutline {

    /**
     * 系统ID
     */
    private String systemId;

    /**
     * 浏览信息ID
     */
    private String viewInfoId;

    /**
     * 信息ID
     */
    private String infoId;

    /**
     * 浏览类型
     */
    private int viewType;

    /**
     * 信息类型
     */
    private int type;

    /**
     * ECU ID
     */
    private String ecuId;

    public String getEcuId() {
        return ecuId;
    }

    public String getInfoId() {
        return infoId;
    }

    public String getSystemId() {
        return systemId;
    }

    public int getType() {
        return type;
    }

    public String getViewInfoId() {
        return viewInfoId;
    }

    public int getViewType() {
        return viewType;
    }

    public void setEcuId(String ecuId) {
        this.ecuId = ecuId;
    }

    public void setInfoId(String infoId) {
        this.infoId = infoId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setViewInfoId(String viewInfoId) {
        this.viewInfoId = viewInfoId;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * Wraps the int values in quotes as well, so a viewType of 2 prints as viewType='2' and a null
     * infoId prints as infoId='null'.
     */
    @Override
    public String toString() {
        return "ViewOutline{" +
                "systemId='" + systemId + '\'' +
                ", viewInfoId='" + viewInfoId + '\'' +
                ", infoId='" + infoId + '\'' +
                ", viewType='" + viewType + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
