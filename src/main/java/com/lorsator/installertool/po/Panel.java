/*
 * Holds a panel description tied to a system: company, stc, model, type, name and a sign, all as
 * Strings with plain getters and setters. It has no Parcelable support. toString prints every
 * field except panelSign.
 */
package com.lorsator.installertool.po;

public class Panel {
    private String company;
    /**
     * Kept as a String, so no unit or numeric range is checked here.
     */
    private String stc;
    private String systemId;
    private String model;
    private String type;
    private String panelName;
    private String panelSign;

    public String getCompany() {
        return company;
    }

    public String getModel() {
        return model;
    }

    public String getPanelName() {
        return panelName;
    }

    /**
     * panelSign is read and set like the other fields but does not appear in toString.
     */
    public String getPanelSign() {
        return panelSign;
    }

    public String getStc() {
        return stc;
    }

    public String getSystemId() {
        return systemId;
    }

    public String getType() {
        return type;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setPanelName(String panelName) {
        this.panelName = panelName;
    }

    public void setPanelSign(String panelSign) {
        this.panelSign = panelSign;
    }

    public void setStc(String stc) {
        this.stc = stc;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Panel{" +
                "company='" + company + '\'' +
                ", stc='" + stc + '\'' +
                ", systemId='" + systemId + '\'' +
                ", model='" + model + '\'' +
                ", type='" + type + '\'' +
                ", panelName='" + panelName + '\'' +
                '}';
    }
}
