/*
 * Describes one meter binding: system id, ECU id, a displayed ECU id, a timezone and its name, and
 * a meter flag held as a String. It is Parcelable; the constructor and writeToParcel move the six
 * strings in the same order. Every field survives the round trip, and null fields come back as
 * null. FullMeter keeps these objects in a String-keyed map in insertion order.
 */
package com.lorsator.installertool.po;

import android.os.Parcel;
import android.os.Parcelable;

public class MeterInfo implements Parcelable {
    private String systemId;
    private String ecuId;
    private String timezone;
    private String timezone_name;
    private String showEcuId;
    /**
     * Unlike FullUser's Boolean meterFlag, this one is a String, and no set of allowed values is
     * defined here.
     */
    private String meterFlag;

    public MeterInfo() {}

    /**
     * The order must mirror writeToParcel. All six fields are Strings, so a mismatch would not
     * throw; it would put, say, the timezone name into timezone.
     */
    protected MeterInfo(Parcel in) {
        systemId = in.readString();
        ecuId = in.readString();
        timezone = in.readString();
        timezone_name = in.readString();
        showEcuId = in.readString();
        meterFlag = in.readString();
    }

    /**
     * CREATOR factory: createFromParcel forwards to the Parcel constructor, and newArray only
     * allocates.
     */
    public static final Creator<MeterInfo> CREATOR = new Creator<MeterInfo>() {
        @Override
        public MeterInfo createFromParcel(Parcel in) {
            return new MeterInfo(in);
        }

        @Override
        public MeterInfo[] newArray(int size) {
            return new MeterInfo[size];
        }
    };

    public String getEcuId() {
        return ecuId;
    }

    public String getMeterFlag() {
        return meterFlag;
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

    public void setMeterFlag(String meterFlag) {
        this.meterFlag = meterFlag;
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
        return "MeterInfo{" +
                "systemId='" + systemId + '\'' +
                ", ecuId='" + ecuId + '\'' +
                ", timezone='" + timezone + '\'' +
                ", timezone_name='" + timezone_name + '\'' +
                ", showEcuId='" + showEcuId + '\'' +
                ", meterFlag='" + meterFlag + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(systemId);
        dest.writeString(ecuId);
        dest.writeString(timezone);
        dest.writeString(timezone_name);
        dest.writeString(showEcuId);
        dest.writeString(meterFlag);
    }
}
