/*
 * Describes one inverter record: system, ECU config order, inverter and ECU device ids, plus
 * channel, type and queryChannel, all as Strings. It is Parcelable so it can travel between
 * Android components. The Parcel constructor and writeToParcel move six strings in the same order.
 * queryChannel is not among them, so it comes back null after unparceling.
 */
package com.lorsator.installertool.po;

import android.os.Parcel;
import android.os.Parcelable;

public class InverterInfo implements Parcelable {
    private String system_id;
    private String ecu_cfg_order_id;
    private String inverter_dev_id;
    private String ecu_dev_id;
    private String channel;
    private String type;
    /**
     * Set only through setQueryChannel, and left out of both the parcel and toString.
     */
    private String queryChannel;

    public InverterInfo() {}

    /**
     * Reads the six strings in writeToParcel's order. Since all of them are Strings, a reordering
     * on one side would not fail but would swap values; for example, system_id could end up
     * holding the ECU config order id.
     */
    protected InverterInfo(Parcel in) {
        system_id = in.readString();
        ecu_cfg_order_id = in.readString();
        inverter_dev_id = in.readString();
        ecu_dev_id = in.readString();
        channel = in.readString();
        type = in.readString();
    }

    /**
     * Parcelable factory found by the name CREATOR. It only forwards to the Parcel constructor or
     * allocates an array of the given size.
     */
    public static final Creator<InverterInfo> CREATOR = new Creator<InverterInfo>() {
        @Override
        public InverterInfo createFromParcel(Parcel in) {
            return new InverterInfo(in);
        }

        @Override
        public InverterInfo[] newArray(int size) {
            return new InverterInfo[size];
        }
    };

    public String getChannel() {
        return channel;
    }

    public String getEcu_cfg_order_id() {
        return ecu_cfg_order_id;
    }

    public String getEcu_dev_id() {
        return ecu_dev_id;
    }

    public String getInverter_dev_id() {
        return inverter_dev_id;
    }

    public String getQueryChannel() {
        return queryChannel;
    }

    public String getSystem_id() {
        return system_id;
    }

    public String getType() {
        return type;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setEcu_cfg_order_id(String ecu_cfg_order_id) {
        this.ecu_cfg_order_id = ecu_cfg_order_id;
    }

    public void setEcu_dev_id(String ecu_dev_id) {
        this.ecu_dev_id = ecu_dev_id;
    }

    public void setInverter_dev_id(String inverter_dev_id) {
        this.inverter_dev_id = inverter_dev_id;
    }

    public void setQueryChannel(String queryChannel) {
        this.queryChannel = queryChannel;
    }

    public void setSystem_id(String system_id) {
        this.system_id = system_id;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "InverterInfo{" +
                "system_id='" + system_id + '\'' +
                ", ecu_cfg_order_id='" + ecu_cfg_order_id + '\'' +
                ", inverter_dev_id='" + inverter_dev_id + '\'' +
                ", ecu_dev_id='" + ecu_dev_id + '\'' +
                ", channel='" + channel + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null fields are written as null strings and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(system_id);
        dest.writeString(ecu_cfg_order_id);
        dest.writeString(inverter_dev_id);
        dest.writeString(ecu_dev_id);
        dest.writeString(channel);
        dest.writeString(type);
    }
}
