/*
 * Bean for one selectable entry: an id, a group, channel strings, a type, two linked info ids, an
 * angle, and a flag recording whether the user chose it. Its toString gives the display label, and
 * isNotNull tells callers whether an id has been set.
 */
package com.lorsator.installertool.po;

public class Brief  {
    private String id;
    private String group;

    private String allChanel;
    private String chanel;
    private String type;
    /**
     * This id and panelInfoId both begin as the same fixed 32-character string rather than null,
     * so code that reads them before a setter runs gets that string.
     */
    private String dcInfoId = "00000000000000000000000000000000";
    private int angle = 0;
    private String panelInfoId = "00000000000000000000000000000000";
    //是否是用户选中
    private boolean isChosen = false;

    public String getAllChanel() {
        return allChanel;
    }

    public int getAngle() {
        return angle;
    }

    public String getChanel() {
        return chanel;
    }

    public String getDcInfoId() {
        return dcInfoId;
    }

    public String getGroup() {
        return group;
    }

    public String getId() {
        return id;
    }

    public String getPanelInfoId() {
        return panelInfoId;
    }

    public String getType() {
        return type;
    }

    public boolean isChosen() {
        return isChosen;
    }

    /**
     * True exactly when id is non-null; no other field is checked.
     */
    public boolean isNotNull() {
        if(id != null){
            return true;
        }
        return false;
    }

    public void setAllChanel(String allChanel) {
        this.allChanel = allChanel;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public void setChanel(String chanel) {
        this.chanel = chanel;
    }

    public void setChosen(boolean chosen) {
        isChosen = chosen;
    }

    public void setDcInfoId(String dcInfoId) {
        this.dcInfoId = dcInfoId;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPanelInfoId(String panelInfoId) {
        this.panelInfoId = panelInfoId;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // With no id the label is empty. Otherwise the channel is appended only when it is set and
        // is not "0": id "A1" with channel "2" gives "A1 - 2", and with channel "0" it gives "A1".
        if(id == null){
            return "";
        }
        return id + ((chanel == null || "0".equals(chanel))?"" :(" - "+ chanel));
    }
}
