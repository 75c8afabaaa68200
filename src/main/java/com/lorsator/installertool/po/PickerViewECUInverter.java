/*
 * Pairs an ECU id with a list of PickerViewInverter items to form one picker entry. The picker
 * shows the ECU id as its text.
 */
package com.lorsator.installertool.po;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class PickerViewECUInverter implements IPickerViewData {
    private String ECUID;
    private List<PickerViewInverter> dcList;

    public PickerViewECUInverter() {
    }

    /**
     * Keeps the given list by reference, so later changes the caller makes to it show up here. The
     * list may also be null.
     */
    public PickerViewECUInverter(String ECUID, List<PickerViewInverter> dcList) {
        this.ECUID = ECUID;
        this.dcList = dcList;
    }

    public List<PickerViewInverter> getDcList() {
        return dcList;
    }

    public String getECUID() {
        return ECUID;
    }

    @Override
    public String getPickerViewText() {
        return ECUID;
    }

    public void setDcList(List<PickerViewInverter> dcList) {
        this.dcList = dcList;
    }

    public void setECUID(String ECUID) {
        this.ECUID = ECUID;
    }
}
