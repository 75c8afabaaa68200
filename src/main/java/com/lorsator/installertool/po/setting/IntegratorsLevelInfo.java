/*
 * Holds a flat record made of String fields and one long, create_datetime, and lets Android pass
 * it between components through a Parcel. writeToParcel writes the sequence from id through
 * update_datetime, and the Parcel constructor, reached through CREATOR, reads the same sequence
 * back. Each position must agree in both order and type. The no-argument constructor leaves the
 * Strings null and create_datetime 0, and setters replace single fields without checks.
 */
package com.lorsator.installertool.po.setting;

import android.os.Parcel;
import android.os.Parcelable;

public class IntegratorsLevelInfo  implements Parcelable {
    private String id;
    private String parentId;
    private String user_level;
    private String company_name;
    private String company_code;
    private String country;
    private String state;
    private String state_code;
    private String city;
    private String user_addr;
    private String email;
    private String user_tel;
    private String zip_postal_code;
    private String logoPath;
    private String time_zone_id;
    private String time_zone;
    private String customer_module;
    private String customer_role;
    private String proxyId;
    /**
     * open_flag is a String rather than an int, so any flag values are compared as text.
     */
    private String open_flag;
    private String create_user;
    /**
     * create_datetime is the only long, so it has to stay paired with writeLong and readLong; a
     * value that was never set reads as 0, because a long cannot be null.
     */
    private long create_datetime;
    private String update_user;
    /**
     * update_datetime is a String, unlike create_datetime, so comparing the two needs a conversion
     * first.
     */
    private String update_datetime;
    private String username;
    private String company_level;
    private String thirdPartyEmail;



    /**
     * Position is the only link between each write and its read. Example: create_datetime is the
     * 22nd value, after 21 Strings, so it must be the 22nd read and use readLong; any other read
     * there would put the wrong data into update_user and update_datetime.
     */
    protected IntegratorsLevelInfo(Parcel in) {
        id = in.readString();
        parentId = in.readString();
        user_level = in.readString();
        company_name = in.readString();
        company_code = in.readString();
        country = in.readString();
        state = in.readString();
        state_code = in.readString();
        city = in.readString();
        user_addr = in.readString();
        email = in.readString();
        user_tel = in.readString();
        zip_postal_code = in.readString();
        logoPath = in.readString();
        time_zone_id = in.readString();
        time_zone = in.readString();
        customer_module = in.readString();
        customer_role = in.readString();
        proxyId = in.readString();
        open_flag = in.readString();
        create_user = in.readString();
        create_datetime = in.readLong();
        update_user = in.readString();
        update_datetime = in.readString();
    }

    /**
     * Android finds this public static CREATOR by name; createFromParcel delegates to the
     * protected constructor, and newArray returns an array of the requested size whose slots are
     * all null.
     */
    public static final Creator<IntegratorsLevelInfo> CREATOR = new Creator<IntegratorsLevelInfo>() {
        @Override
        public IntegratorsLevelInfo createFromParcel(Parcel in) {
            return new IntegratorsLevelInfo(in);
        }

        @Override
        public IntegratorsLevelInfo[] newArray(int size) {
            return new IntegratorsLevelInfo[size];
        }
    };

    /**
     * Leaves every String null and create_datetime 0; writeString accepts null, so such an object
     * can still be parceled.
     */
    public IntegratorsLevelInfo() {

    }

    /**
     * Accessors read one field each with no defaults, so a String that was never set comes back as
     * null.
     */
    public String getCity() {
        return city;
    }

    public String getCompany_code() {
        return company_code;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Returns the raw long; 0 cannot be told apart from a value that was never set.
     */
    public long getCreate_datetime() {
        return create_datetime;
    }

    public String getCreate_user() {
        return create_user;
    }

    public String getCustomer_module() {
        return customer_module;
    }

    public String getCustomer_role() {
        return customer_role;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public String getOpen_flag() {
        return open_flag;
    }

    public String getParentId() {
        return parentId;
    }

    public String getProxyId() {
        return proxyId;
    }

    public String getState() {
        return state;
    }

    public String getState_code() {
        return state_code;
    }

    public String getTime_zone() {
        return time_zone;
    }

    public String getTime_zone_id() {
        return time_zone_id;
    }

    public String getUpdate_datetime() {
        return update_datetime;
    }

    public String getUpdate_user() {
        return update_user;
    }

    public String getUser_addr() {
        return user_addr;
    }

    public String getUser_level() {
        return user_level;
    }

    public String getUser_tel() {
        return user_tel;
    }

    public String getZip_postal_code() {
        return zip_postal_code;
    }




    /**
     * Setters change only this instance; a copy already written to a Parcel or rebuilt from one
     * keeps its own values.
     */
    public void setCity(String city) {
        this.city = city;
    }

    public void setCompany_code(String company_code) {
        this.company_code = company_code;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCreate_datetime(long create_datetime) {
        this.create_datetime = create_datetime;
    }

    public void setCreate_user(String create_user) {
        this.create_user = create_user;
    }

    public void setCustomer_module(String customer_module) {
        this.customer_module = customer_module;
    }

    public void setCustomer_role(String customer_role) {
        this.customer_role = customer_role;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public void setOpen_flag(String open_flag) {
        this.open_flag = open_flag;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setProxyId(String proxyId) {
        this.proxyId = proxyId;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setState_code(String state_code) {
        this.state_code = state_code;
    }

    public void setTime_zone(String time_zone) {
        this.time_zone = time_zone;
    }

    public void setTime_zone_id(String time_zone_id) {
        this.time_zone_id = time_zone_id;
    }

    public void setUpdate_datetime(String update_datetime) {
        this.update_datetime = update_datetime;
    }

    public void setUpdate_user(String update_user) {
        this.update_user = update_user;
    }

    public void setUser_addr(String user_addr) {
        this.user_addr = user_addr;
    }

    public void setUser_level(String user_level) {
        this.user_level = user_level;
    }

    public void setUser_tel(String user_tel) {
        this.user_tel = user_tel;
    }

    public void setZip_postal_code(String zip_postal_code) {
        this.zip_postal_code = zip_postal_code;
    }

    @Override
    public String toString() {
        // Prints the id-to-update_datetime sequence in the same order writeToParcel writes it.
        // create_datetime appears as a bare number and each String in quotes, so a log line can be
        // matched against the Parcel layout.
        return "IntegratorsLevelInfo{" +
                "id='" + id + '\'' +
                ", parentId='" + parentId + '\'' +
                ", user_level='" + user_level + '\'' +
                ", company_name='" + company_name + '\'' +
                ", company_code='" + company_code + '\'' +
                ", country='" + country + '\'' +
                ", state='" + state + '\'' +
                ", state_code='" + state_code + '\'' +
                ", city='" + city + '\'' +
                ", user_addr='" + user_addr + '\'' +
                ", email='" + email + '\'' +
                ", user_tel='" + user_tel + '\'' +
                ", zip_postal_code='" + zip_postal_code + '\'' +
                ", logoPath='" + logoPath + '\'' +
                ", time_zone_id='" + time_zone_id + '\'' +
                ", time_zone='" + time_zone + '\'' +
                ", customer_module='" + customer_module + '\'' +
                ", customer_role='" + customer_role + '\'' +
                ", proxyId='" + proxyId + '\'' +
                ", open_flag='" + open_flag + '\'' +
                ", create_user='" + create_user + '\'' +
                ", create_datetime=" + create_datetime +
                ", update_user='" + update_user + '\'' +
                ", update_datetime='" + update_datetime + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor, so the Parcel holds no special objects
        // for Android to track.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(parentId);
        dest.writeString(user_level);
        dest.writeString(company_name);
        dest.writeString(company_code);
        dest.writeString(country);
        dest.writeString(state);
        dest.writeString(state_code);
        dest.writeString(city);
        dest.writeString(user_addr);
        dest.writeString(email);
        dest.writeString(user_tel);
        dest.writeString(zip_postal_code);
        dest.writeString(logoPath);
        dest.writeString(time_zone_id);
        dest.writeString(time_zone);
        dest.writeString(customer_module);
        dest.writeString(customer_role);
        dest.writeString(proxyId);
        dest.writeString(open_flag);
        dest.writeString(create_user);
        dest.writeLong(create_datetime);
        dest.writeString(update_user);
        // update_datetime is the final value, so any new value belongs after it here and in the
        // constructor.
        dest.writeString(update_datetime);
    }
}
