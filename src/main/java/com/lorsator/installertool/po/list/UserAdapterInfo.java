/*
 * Holds one row of String details and int flags and lets Android pass it between components by
 * flattening it into a Parcel. writeToParcel writes the fields in a fixed sequence, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same sequence. Because a Parcel
 * stores no field names, the two methods must be changed together whenever a field is added,
 * removed or reordered. Apart from that it is a mutable bean: the no-argument constructor leaves
 * every String null and every int 0, and each getter or setter reads or replaces one field without
 * checks.
 */
package com.lorsator.installertool.po.list;

import android.os.Parcel;
import android.os.Parcelable;

public class UserAdapterInfo implements Parcelable {

    private String state;
    private String capacity;
    /**
     * The five flag fields are plain ints carried with writeInt and readInt; nothing here limits
     * them to 0 or 1, so any int value comes back unchanged.
     */
    private int pv_flag;
    private int share_flag;
    private int light_flag;
    private String savepath;
    private int meter_flag;
    private int storage_flag;
    private String ecu_dev_id;
    private String deviceType;

    private String user_tel;
    private String city;
    private String country;
    private String create_datetime;
    private String email;

    private String username;
    private String country_id;
    private String id;
    private String system_id;
    private String inverter_type;
    private String state_code;

    private String status;


    /**
     * Only the position of each read links it to its field. For example, pv_flag is the fourth
     * value, after three Strings, so it must be the fourth read and use readInt; a missing or
     * wrongly typed read here shifts every later field.
     */
    protected UserAdapterInfo(Parcel in) {
        deviceType = in.readString();
        savepath = in.readString();
        country = in.readString();
        pv_flag = in.readInt();
        user_tel = in.readString();
        city = in.readString();
        storage_flag = in.readInt();
        share_flag = in.readInt();
        capacity = in.readString();
        create_datetime = in.readString();
        meter_flag = in.readInt();
        ecu_dev_id = in.readString();
        state = in.readString();
        light_flag = in.readInt();
        email = in.readString();
        username = in.readString();
        id = in.readString();
        system_id = in.readString();
        inverter_type = in.readString();
        state_code = in.readString();
        // status is read last, matching its position at the end of writeToParcel.
        country_id = in.readString();
        status = in.readString();
    }

    /**
     * Android looks up this public static CREATOR field to rebuild instances; createFromParcel
     * hands the Parcel to the protected constructor, and newArray returns an array of the
     * requested size whose slots are all null.
     */
    public static final Creator<UserAdapterInfo> CREATOR = new Creator<UserAdapterInfo>() {
        @Override
        public UserAdapterInfo createFromParcel(Parcel in) {
            return new UserAdapterInfo(in);
        }

        @Override
        public UserAdapterInfo[] newArray(int size) {
            return new UserAdapterInfo[size];
        }
    };

    /**
     * Leaves Strings null and flags 0; such an object can still be parceled, because writeString
     * accepts null and readString gives null back.
     */
    public UserAdapterInfo() {

    }

    /**
     * Getters return fields as stored, with no defaults, so a String that was never set reads back
     * as null.
     */
    public String getCapacity() {
        return capacity;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getCountry_id() {
        return country_id;
    }

    public String getCreate_datetime() {
        return create_datetime;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getEcu_dev_id() {
        return ecu_dev_id;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getInverter_type() {
        return inverter_type;
    }

    public int getLight_flag() {
        return light_flag;
    }

    public int getMeter_flag() {
        return meter_flag;
    }

    public int getPv_flag() {
        return pv_flag;
    }

    public String getSavepath() {
        return savepath;
    }

    public int getShare_flag() {
        return share_flag;
    }

    public String getState() {
        return state;
    }

    public String getState_code() {
        return state_code;
    }

    public String getStatus() {
        return status;
    }

    public int getStorage_flag() {
        return storage_flag;
    }

    public String getSystem_id() {
        return system_id;
    }

    public String getUser_tel() {
        return user_tel;
    }

    public String getUsername() {
        return username;
    }

    /**
     * A setter changes only this instance; a copy already written to a Parcel keeps the value it
     * had when written.
     */
    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public void setCreate_datetime(String create_datetime) {
        this.create_datetime = create_datetime;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setEcu_dev_id(String ecu_dev_id) {
        this.ecu_dev_id = ecu_dev_id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInverter_type(String inverter_type) {
        this.inverter_type = inverter_type;
    }

    public void setLight_flag(int light_flag) {
        this.light_flag = light_flag;
    }

    public void setMeter_flag(int meter_flag) {
        this.meter_flag = meter_flag;
    }

    public void setPv_flag(int pv_flag) {
        this.pv_flag = pv_flag;
    }

    public void setSavepath(String savepath) {
        this.savepath = savepath;
    }

    public void setShare_flag(int share_flag) {
        this.share_flag = share_flag;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setState_code(String state_code) {
        this.state_code = state_code;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStorage_flag(int storage_flag) {
        this.storage_flag = storage_flag;
    }

    public void setSystem_id(String system_id) {
        this.system_id = system_id;
    }

    public void setUser_tel(String user_tel) {
        this.user_tel = user_tel;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        // Every field is printed. Strings are in single quotes and a null shows as null, while
        // ints are bare; status appears right after username, which differs from the Parcel order.
        return "UserAdapterInfo{" +
                "deviceType='" + deviceType + '\'' +
                ", savepath='" + savepath + '\'' +
                ", country='" + country + '\'' +
                ", pv_flag=" + pv_flag +
                ", user_tel='" + user_tel + '\'' +
                ", city='" + city + '\'' +
                ", storage_flag=" + storage_flag +
                ", share_flag=" + share_flag +
                ", capacity='" + capacity + '\'' +
                ", create_datetime='" + create_datetime + '\'' +
                ", meter_flag=" + meter_flag +
                ", ecu_dev_id='" + ecu_dev_id + '\'' +
                ", state='" + state + '\'' +
                ", light_flag=" + light_flag +
                ", email='" + email + '\'' +
                ", username='" + username + '\'' +
                ", status='" + status + '\'' +
                ", id='" + id + '\'' +
                ", system_id='" + system_id + '\'' +
                ", inverter_type='" + inverter_type + '\'' +
                ", state_code='" + state_code + '\'' +
                ", country_id='" + country_id + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor; Android reads this bitmask to learn
        // whether the Parcel holds such objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceType);
        dest.writeString(savepath);
        dest.writeString(country);
        dest.writeInt(pv_flag);
        dest.writeString(user_tel);
        dest.writeString(city);
        dest.writeInt(storage_flag);
        dest.writeInt(share_flag);
        dest.writeString(capacity);
        dest.writeString(create_datetime);
        dest.writeInt(meter_flag);
        dest.writeString(ecu_dev_id);
        dest.writeString(state);
        dest.writeInt(light_flag);
        dest.writeString(email);
        dest.writeString(username);
        dest.writeString(id);
        dest.writeString(system_id);
        dest.writeString(inverter_type);
        dest.writeString(state_code);
        dest.writeString(country_id);
        // status is the final value; a new field has to be placed at the same position here and in
        // the Parcel constructor.
        dest.writeString(status);
    }
}
