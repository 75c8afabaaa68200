/*
 * Gson-mapped bean for one DC entry. The SerializedName annotations bind its fields to the JSON
 * keys dc_infoId, panel_infoId, xposition, yposition and panel_angle, and every value, positions
 * and angle included, is kept as a String.
 */
package com.lorsator.installertool.po;

import com.google.gson.annotations.SerializedName;

public class DC {
    /**
     * Renaming a Java field leaves the JSON key unchanged, while editing an annotation value
     * changes which key Gson reads and writes.
     */
    @SerializedName("dc_infoId")
    private String dcInfoId;
    @SerializedName("panel_infoId")
    private String panelInfoId;
    /**
     * Kept as strings, so callers parse them before doing arithmetic; Gson's string handling also
     * accepts a JSON number here and stores its text.
     */
    @SerializedName("xposition")
    private String positionX;
    @SerializedName("yposition")
    private String positionY;
    @SerializedName("panel_angle")
    private String panelAngle;

    public String getDcInfoId() {
        return dcInfoId;
    }

    public String getPanelAngle() {
        return panelAngle;
    }

    public String getPanelInfoId() {
        return panelInfoId;
    }

    public String getPositionX() {
        return positionX;
    }

    public String getPositionY() {
        return positionY;
    }

    public void setDcInfoId(String dcInfoId) {
        this.dcInfoId = dcInfoId;
    }

    public void setPanelAngle(String panelAngle) {
        this.panelAngle = panelAngle;
    }

    public void setPanelInfoId(String panelInfoId) {
        this.panelInfoId = panelInfoId;
    }

    public void setPositionX(String positionX) {
        this.positionX = positionX;
    }

    public void setPositionY(String positionY) {
        this.positionY = positionY;
    }

    @Override
    public String toString() {
        return "DC{" +
                "dcInfoId='" + dcInfoId + '\'' +
                ", panelInfoId='" + panelInfoId + '\'' +
                ", positionX='" + positionX + '\'' +
                ", positionY='" + positionY + '\'' +
                ", panelAngle='" + panelAngle + '\'' +
                '}';
    }
}
