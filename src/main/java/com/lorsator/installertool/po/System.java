/*
 * Holds one system's record as plain mutable fields, each with a getter and setter, plus a
 * hand-written toString; no setter checks or converts its value. The class shares its simple name
 * with java.lang.System, so code in this package that needs the platform class must write
 * java.lang.System in full.
 */
package com.lorsator.installertool.po;

/**
 * 系统的po模型对象
 */

public class System {
    /**
     * id and system_id are separate fields; nothing here derives one from the other or keeps them
     * equal.
     */
    private String id;
    private String system_id;//系统ID
    private String user_id;//用户id
    private String system_name;//系统名字
    private String country;//国家
    private String state;//州
    private String state_code;//州缩写
    private String city;//城市
    private String user_addr;//用户住址
    /**
     * Capacity is kept as a String, so callers must parse it before any arithmetic and handle null
     * or non-numeric text.
     */
    private String capacity;//系统额定功率
    private String module_type;//面板类型
    /**
     * The int fields start at 0 when never set, so a stored 0 cannot be told apart from a missing
     * value.
     */
    private int grid_type;//电网类型
    private int map_flag;//地图可见
    /**
     * Coordinates are strings with no range or format check; they are stored and printed exactly
     * as given.
     */
    private String latitude;//纬度
    private String longitude;//经度
    /**
     * pv_flag, light_flag and share_flag carry no stated meaning here, and their setters accept
     * any int.
     */
    private int pv_flag;
    private int storage_flag;//存储接口
    private int meter_flag;//Meter接口
    private int light_flag;
    private int share_flag;
    /**
     * open_flag is a String while the other flags are ints, so it defaults to null rather than 0.
     */
    private String open_flag;
    private String create_user;//创建者
    /**
     * The creation time is a long defaulting to 0, while update_datetime below is a String, so the
     * two cannot be compared without converting one.
     */
    private long create_datetime;//创建时间
    private String update_user;//上次更新用户
    private String update_datetime;//上次更新日期
    /**
     * stc_power is text like capacity and is only read or written through its accessors and
     * toString.
     */
    private String stc_power;

    /**
     * Getter and setter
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

    public long getCreate_datetime() {
        return create_datetime;
    }

    public String getCreate_user() {
        return create_user;
    }

    public int getGrid_type() {
        return grid_type;
    }

    public String getId() {
        return id;
    }

    public String getLatitude() {
        return latitude;
    }

    public int getLight_flag() {
        return light_flag;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getMap_flag() {
        return map_flag;
    }

    public int getMeter_flag() {
        return meter_flag;
    }

    public String getModule_type() {
        return module_type;
    }

    public String getOpen_flag() {
        return open_flag;
    }

    public int getPv_flag() {
        return pv_flag;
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

    public String getStc_power() {
        return stc_power;
    }

    public int getStorage_flag() {
        return storage_flag;
    }

    public String getSystem_id() {
        return system_id;
    }

    public String getSystem_name() {
        return system_name;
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

    public String getUser_id() {
        return user_id;
    }

    public void setCapacity(String capacity) {
        // Each setter overwrites its field with the argument as given, including null, and returns
        // nothing, so calls cannot be chained.
        this.capacity = capacity;
    }

    public void setCity(String city) {
        this.city = city;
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

    public void setGrid_type(int grid_type) {
        this.grid_type = grid_type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLight_flag(int light_flag) {
        this.light_flag = light_flag;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMap_flag(int map_flag) {
        this.map_flag = map_flag;
    }

    public void setMeter_flag(int meter_flag) {
        this.meter_flag = meter_flag;
    }

    public void setModule_type(String module_type) {
        this.module_type = module_type;
    }

    public void setOpen_flag(String open_flag) {
        this.open_flag = open_flag;
    }

    public void setPv_flag(int pv_flag) {
        this.pv_flag = pv_flag;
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

    public void setStc_power(String stc_power) {
        this.stc_power = stc_power;
    }

    public void setStorage_flag(int storage_flag) {
        this.storage_flag = storage_flag;
    }

    public void setSystem_id(String system_id) {
        this.system_id = system_id;
    }

    public void setSystem_name(String system_name) {
        this.system_name = system_name;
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

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    @Override
    public String toString() {
        // String fields print wrapped in single quotes and numbers print bare, so an object with
        // only id "7" set gives System{id='7', system_id='null', ..., grid_type=0, ...}. A null
        // string shows as 'null'. Any new field has to be added here by hand.
        return "System{" +
                "id='" + id + '\'' +
                ", system_id='" + system_id + '\'' +
                ", user_id='" + user_id + '\'' +
                ", system_name='" + system_name + '\'' +
                ", country='" + country + '\'' +
                ", state='" + state + '\'' +
                ", state_code='" + state_code + '\'' +
                ", city='" + city + '\'' +
                ", user_addr='" + user_addr + '\'' +
                ", capacity='" + capacity + '\'' +
                ", module_type='" + module_type + '\'' +
                ", grid_type=" + grid_type +
                ", map_flag=" + map_flag +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", pv_flag=" + pv_flag +
                ", storage_flag=" + storage_flag +
                ", meter_flag=" + meter_flag +
                ", light_flag=" + light_flag +
                ", share_flag=" + share_flag +
                ", open_flag='" + open_flag + '\'' +
                ", create_user='" + create_user + '\'' +
                ", create_datetime=" + create_datetime +
                ", update_user='" + update_user + '\'' +
                ", update_datetime='" + update_datetime + '\'' +
                ", stc_power='" + stc_power + '\'' +
                '}';
    }
}
