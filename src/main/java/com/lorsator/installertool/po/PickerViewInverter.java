/*
 * Carries one inverter's ID, type, system ID and two channel lists as a plain data holder. It
 * exposes the ID to the picker library through IPickerViewData, so a picker can list inverters by
 * ID.
 */
package com.lorsator.installertool.po;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class PickerViewInverter implements IPickerViewData {

    private String inverterID;
    private String inverterType;
    private String systemId;
    private List<PickerViewChannel> channelList;
    /**
     * Kept apart from channelList; nothing in this class fills, compares or syncs the two lists,
     * and each setter stores the list reference it is given.
     */
    private List<PickerViewChannel> channelList2;

    @Override
    public String getPickerViewText() {
        // The picker shows the inverter ID as the row text, so an unset ID returns null here.
        return inverterID;
    }

    /**
     * Getter and Setter
     */
    public List<PickerViewChannel> getChannelList() {
        return channelList;
    }

    public void setChannelList(List<PickerViewChannel> channelList) {
        this.channelList = channelList;
    }

    public List<PickerViewChannel> getChannelList2() {
        return channelList2;
    }

    public void setChannelList2(List<PickerViewChannel> channelList2) {
        this.channelList2 = channelList2;
    }

    public String getInverterID() {
        return inverterID;
    }

    public void setInverterID(String inverterID) {
        this.inverterID = inverterID;
    }

    public String getInverterType() {
        return inverterType;
    }

    public void setInverterType(String inverterType) {
        this.inverterType = inverterType;
    }

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }
}
