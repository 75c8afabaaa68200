/*
 * ECU details that Android components can pass to each other as a Parcelable: a system id, a
 * display id, a raw ECU id, and a timezone with its name. writeToParcel and CREATOR form a pair
 * that writes and reads the five strings in one fixed order. CREATOR rebuilds the object with the
 * no-arg constructor and one setter call per field.
 */
package com.lorsator.installertool.po;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ECU 相关信息
 */
public class ECUInfo implements Parcelable{
    private String systemId;
    private String showEcuId;

    private String timezone; //时区
    private String timezone_name;
    private String ecuId;

    public String getEcuId() {
        return ecuId;
    }

    public String getShowEcuId() {
        return showEcuId;
    }

    public String getSystemId() {
        return systemId;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getTimezone_name() {
        return timezone_name;
    }

    public void setEcuId(String ecuId) {
        this.ecuId = ecuId;
    }

    public void setShowEcuId(String showEcuId) {
        this.showEcuId = showEcuId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setTimezone_name(String timezone_name) {
        this.timezone_name = timezone_name;
    }

    @Override
    public String toString() {
        return "ECUInfo{" +
                "systemId='" + systemId + '\'' +
                ", showEcuId='" + showEcuId + '\'' +
                ", timezone='" + timezone + '\'' +
                ", timezone_name='" + timezone_name + '\'' +
                ", ecuId='" + ecuId + '\'' +
                '}';
    }

    /**
     * Returns 0 because the object carries only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(systemId);
        parcel.writeString(showEcuId);
        parcel.writeString(timezone);
        parcel.writeString(timezone_name);
        parcel.writeString(ecuId);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public ECUInfo createFromParcel(Parcel in) {
            ECUInfo mEcuInfo = new ECUInfo();
            mEcuInfo.setSystemId(in.readString());
            mEcuInfo.setShowEcuId(in.readString());
            mEcuInfo.setTimezone(in.readString());
            mEcuInfo.setTimezone_name(in.readString());
            mEcuInfo.setEcuId(in.readString());
            return mEcuInfo;
        }
        @Override
        public ECUInfo[] newArray(int size) {
            return new ECUInfo[size];
        }
    };
}
