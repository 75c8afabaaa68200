/*
 * Holds a user's account, contact, location, regional and device-setting values as plain fields
 * with getters and setters, so the object can be filled by setters or carried between Android
 * components inside a Parcel. A copy is written on the sending side by writeToParcel and rebuilt
 * on the receiving side through CREATOR, which calls the protected Parcel constructor. Those two
 * methods share an unwritten layout: values go in and come out in one fixed sequence, each with a
 * matching primitive call, so a change to one must be mirrored in the other. toString renders the
 * values as one readable line.
 */
package com.lorsator.installertool.po;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Implementing Parcelable obliges the class to offer writeToParcel, describeContents and a public
 * static CREATOR, all defined further down.
 */
public class User implements Parcelable {
    /**
     * Text identifier; it is the first value in the parcel layout and the first entry printed by
     * toString.
     */
    private String id;
    /**
     * 用户名
     */
    private String userName;
    /**
     * 密码
     */
    private String password;
    /**
     * Stored as text rather than as a boolean like embed_flag and email_flag, so it travels
     * through writeString and may be null.
     */
    private String open_flag;
    /**
     * 默认模块
     */
    private String default_module;
    /**
     * 备注
     */
    private String remark;
    /**
     * 更新用户
     */
    private String update_user;
    /**
     * 创建时间戳
     */
    private long create_dateTime;
    /**
     * 更新时间戳
     */
    private long update_dateTime;
    /**
     * 用户电话
     */
    private String user_tel;
    /**
     * 用户邮箱
     */
    private String email;
    /**
     * 用户地址
     */
    private String user_addr;
    /**
     * 地图标记
     */
    private String mapMarker_flag;
    /**
     * 纬度
     */
    private String latitude;
    /**
     * 国家
     */
    private String country;
    /**
     * 城市
     */
    private String city;
    /**
     * 汇率
     */
    private String exchange_rate;
    /**
     * 学校标记
     */
    private String school_flag;
    /**
     * 经度
     */
    private String longitude;
    /**
     * 用户照片
     */
    private String userPhoto;
    /**
     * 集成商ID
     */
    private String integratorId;
    /**
     * 州
     */
    private String state;
    /**
     * 名
     */
    private String firstName;
    /**
     * 姓
     */
    private String lastName;
    /**
     * 邮政编码
     */
    private String zip_postal_code;
    /**
     * 注册标识
     */
    private String register_flag;
    /**
     * 分享标识
     */
    private String shared_falg;
    /**
     * 容量
     */
    private String capacity;
    /**
     * 嵌入标识
     */
    private boolean embed_flag;
    /**
     * 公开标识
     */
    private String public_flag;
    /**
     * 电子邮件标识
     */
    private boolean email_flag;
    /**
     * 语言
     */
    private String language;
    /**
     * 时区
     */
    private String time_zone;
    /**
     * 逆变器类型
     */
    private String inverter_type;
    /**
     * 模组类型
     */
    private String module_type;
    /**
     * An int, so it is parcelled with writeInt and readInt and holds 0 until a setter assigns it.
     */
    private int grid_type;
    /**
     * Plain text values parcelled directly after grid_type, in the order stringDevId then
     * stringName.
     */
    private String stringDevId;
    private String stringName;
    /**
     * 维护标识
     */
    private String maintenanceFlag;
    /**
     * 创建用户
     */
    private String create_user;
    /**
     * 安装商ID
     */
    private String installerId;
    /**
     * 合作伙伴ID
     */
    private String partnersId;
    /**
     * 卡ID
     */
    private String card_id;
    /**
     * 真实姓名
     */
    private String true_name;
    /**
     * 用户等级
     */
    private String user_level;
    /**
     * Text value parcelled between user_level and user_unit, with no other handling in this class.
     */
    private String police_id;
    /**
     * 用户单位
     */
    private String user_unit;
    /**
     * 首选语言
     */
    private String preferred_language;
    /**
     * 时区ID
     */
    private String time_zone_id;
    /**
     * 存储标识
     */
    private int storage_flag;
    /**
     * 序列号
     */
    private String sn;
    /**
     * 国家名
     */
    private String country_name;
    /**
     * 许可标识
     */
    private int permission_flag;
    /**
     * 公开ID
     */
    private String public_id;
    /**
     * 时区名称
     */
    private String time_zone_name;
    /**
     * 州代码
     */
    private String state_code;
    /**
     * 用户等级
     */
    private int user_grade;
    /**
     * 页面样式
     */
    private int page_style;
    /**
     * 注册方式
     */
    private int register_way;
    /**
     * 注册工具
     */
    private int register_tool;
    /**
     * 部门
     */
    private String department;
    /**
     * 职位
     */
    private String position;
    /**
     * 共享标识
     */
    private int share_flag;
    /**
     * Last field declared and the last value written to and read from the parcel, so a new field
     * appended after it must be added at the end of both writeToParcel and the Parcel constructor.
     */
    private String stc_power;

    /**
     * Accessors below are sorted by name rather than by declaration, so the parcel order has to be
     * checked against writeToParcel, not against this list.
     */
    public String getCapacity() {
        return capacity;
    }

    public String getCard_id() {
        return card_id;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getCountry_name() {
        return country_name;
    }

    /**
     * Returns the creation timestamp as a long; on an instance made by the no-argument constructor
     * and never set it is 0.
     */
    public long getCreate_dateTime() {
        return create_dateTime;
    }

    public String getCreate_user() {
        return create_user;
    }

    public String getDefault_module() {
        return default_module;
    }

    public String getDepartment() {
        return department;
    }

    public String getEmail() {
        return email;
    }

    public String getExchange_rate() {
        return exchange_rate;
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * Returns the raw int code; the class puts no range on it and only copies it through the
     * parcel.
     */
    public int getGrid_type() {
        return grid_type;
    }

    public String getId() {
        return id;
    }

    public String getInstallerId() {
        return installerId;
    }

    public String getIntegratorId() {
        return integratorId;
    }

    public String getInverter_type() {
        return inverter_type;
    }

    public String getLanguage() {
        return language;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMaintenanceFlag() {
        return maintenanceFlag;
    }

    public String getMapMarker_flag() {
        return mapMarker_flag;
    }

    public String getModule_type() {
        return module_type;
    }

    public String getOpen_flag() {
        return open_flag;
    }

    public int getPage_style() {
        return page_style;
    }

    public String getPartnersId() {
        return partnersId;
    }

    /**
     * Returns the stored text as given to setPassword or read from the parcel, with no
     * transformation here.
     */
    public String getPassword() {
        return password;
    }

    public int getPermission_flag() {
        return permission_flag;
    }

    public String getPolice_id() {
        return police_id;
    }

    public String getPosition() {
        return position;
    }

    public String getPreferred_language() {
        return preferred_language;
    }

    public String getPublic_flag() {
        return public_flag;
    }

    public String getPublic_id() {
        return public_id;
    }

    public String getRegister_flag() {
        return register_flag;
    }

    public int getRegister_tool() {
        return register_tool;
    }

    public int getRegister_way() {
        return register_way;
    }

    public String getRemark() {
        return remark;
    }

    public String getSchool_flag() {
        return school_flag;
    }

    public int getShare_flag() {
        return share_flag;
    }

    public String getShared_falg() {
        return shared_falg;
    }

    public String getSn() {
        return sn;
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

    public String getStringDevId() {
        return stringDevId;
    }

    public String getStringName() {
        return stringName;
    }

    public String getTime_zone() {
        return time_zone;
    }

    public String getTime_zone_id() {
        return time_zone_id;
    }

    public String getTime_zone_name() {
        return time_zone_name;
    }

    public String getTrue_name() {
        return true_name;
    }

    public long getUpdate_dateTime() {
        return update_dateTime;
    }

    public String getUpdate_user() {
        return update_user;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public String getUser_addr() {
        return user_addr;
    }

    public int getUser_grade() {
        return user_grade;
    }

    public String getUser_level() {
        return user_level;
    }

    public String getUser_tel() {
        return user_tel;
    }

    public String getUser_unit() {
        return user_unit;
    }

    public String getZip_postal_code() {
        return zip_postal_code;
    }

    /**
     * Boolean flags use the is prefix; in the parcel each travels as a single byte, 1 for true and
     * 0 for false.
     */
    public boolean isEmail_flag() {
        return email_flag;
    }

    public boolean isEmbed_flag() {
        return embed_flag;
    }

    /**
     * String setters store the given reference without checks; null is accepted and later written
     * to the parcel as a null string, which reads back as null.
     */
    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    /**
     * Takes a long, so the full 64-bit timestamp is kept and written with writeLong.
     */
    public void setCreate_dateTime(long create_dateTime) {
        this.create_dateTime = create_dateTime;
    }

    public void setCreate_user(String create_user) {
        this.create_user = create_user;
    }

    public void setDefault_module(String default_module) {
        this.default_module = default_module;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmail_flag(boolean email_flag) {
        this.email_flag = email_flag;
    }

    public void setEmbed_flag(boolean embed_flag) {
        this.embed_flag = embed_flag;
    }

    public void setExchange_rate(String exchange_rate) {
        this.exchange_rate = exchange_rate;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGrid_type(int grid_type) {
        this.grid_type = grid_type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInstallerId(String installerId) {
        this.installerId = installerId;
    }

    public void setIntegratorId(String integratorId) {
        this.integratorId = integratorId;
    }

    public void setInverter_type(String inverter_type) {
        this.inverter_type = inverter_type;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMaintenanceFlag(String maintenanceFlag) {
        this.maintenanceFlag = maintenanceFlag;
    }

    public void setMapMarker_flag(String mapMarker_flag) {
        this.mapMarker_flag = mapMarker_flag;
    }

    public void setModule_type(String module_type) {
        this.module_type = module_type;
    }

    public void setOpen_flag(String open_flag) {
        this.open_flag = open_flag;
    }

    public void setPage_style(int page_style) {
        this.page_style = page_style;
    }

    public void setPartnersId(String partnersId) {
        this.partnersId = partnersId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPermission_flag(int permission_flag) {
        this.permission_flag = permission_flag;
    }

    public void setPolice_id(String police_id) {
        this.police_id = police_id;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setPreferred_language(String preferred_language) {
        this.preferred_language = preferred_language;
    }

    public void setPublic_flag(String public_flag) {
        this.public_flag = public_flag;
    }

    public void setPublic_id(String public_id) {
        this.public_id = public_id;
    }

    public void setRegister_flag(String register_flag) {
        this.register_flag = register_flag;
    }

    public void setRegister_tool(int register_tool) {
        this.register_tool = register_tool;
    }

    public void setRegister_way(int register_way) {
        this.register_way = register_way;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSchool_flag(String school_flag) {
        this.school_flag = school_flag;
    }

    public void setShare_flag(int share_flag) {
        this.share_flag = share_flag;
    }

    public void setShared_falg(String shared_falg) {
        this.shared_falg = shared_falg;
    }

    public void setSn(String sn) {
        this.sn = sn;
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

    public void setStringDevId(String stringDevId) {
        this.stringDevId = stringDevId;
    }

    public void setStringName(String stringName) {
        this.stringName = stringName;
    }

    public void setTime_zone(String time_zone) {
        this.time_zone = time_zone;
    }

    public void setTime_zone_id(String time_zone_id) {
        this.time_zone_id = time_zone_id;
    }

    public void setTime_zone_name(String time_zone_name) {
        this.time_zone_name = time_zone_name;
    }

    public void setTrue_name(String true_name) {
        this.true_name = true_name;
    }

    public void setUpdate_dateTime(long update_dateTime) {
        this.update_dateTime = update_dateTime;
    }

    public void setUpdate_user(String update_user) {
        this.update_user = update_user;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public void setUser_addr(String user_addr) {
        this.user_addr = user_addr;
    }

    public void setUser_grade(int user_grade) {
        this.user_grade = user_grade;
    }

    public void setUser_level(String user_level) {
        this.user_level = user_level;
    }

    public void setUser_tel(String user_tel) {
        this.user_tel = user_tel;
    }

    public void setUser_unit(String user_unit) {
        this.user_unit = user_unit;
    }

    /**
     * Spelled setUsername, yet it writes the same userName field that getUserName reads.
     */
    public void setUsername(String userName) {
        this.userName = userName;
    }

    public void setZip_postal_code(String zip_postal_code) {
        this.zip_postal_code = zip_postal_code;
    }

    /**
     * Builds one line by concatenation: string values are wrapped in single quotes, numbers and
     * booleans are not, and a null string prints as 'null'. For example, an id of 7 with nothing
     * else set gives a line starting User{id='7', username='null', and later showing
     * create_dateTime=0 and embed_flag=false. The userName field is labelled username here.
     */
    @Override
    public String toString() {
        return "User{" +
                "id='" + id + '\'' +
                ", username='" + userName + '\'' +
                ", password='" + password + '\'' +
                ", open_flag='" + open_flag + '\'' +
                ", default_module='" + default_module + '\'' +
                ", remark='" + remark + '\'' +
                ", update_user='" + update_user + '\'' +
                ", create_dateTime=" + create_dateTime +
                ", update_dateTime=" + update_dateTime +
                ", user_tel='" + user_tel + '\'' +
                ", email='" + email + '\'' +
                ", user_addr='" + user_addr + '\'' +
                ", mapMarker_flag='" + mapMarker_flag + '\'' +
                ", latitude='" + latitude + '\'' +
                ", country='" + country + '\'' +
                ", city='" + city + '\'' +
                ", exchange_rate='" + exchange_rate + '\'' +
                ", school_flag='" + school_flag + '\'' +
                ", longitude='" + longitude + '\'' +
                ", userPhoto='" + userPhoto + '\'' +
                ", integratorId='" + integratorId + '\'' +
                ", state='" + state + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", zip_postal_code='" + zip_postal_code + '\'' +
                ", register_flag='" + register_flag + '\'' +
                ", shared_falg='" + shared_falg + '\'' +
                ", capacity='" + capacity + '\'' +
                ", embed_flag=" + embed_flag +
                ", public_flag='" + public_flag + '\'' +
                ", email_flag=" + email_flag +
                ", language='" + language + '\'' +
                ", time_zone='" + time_zone + '\'' +
                ", inverter_type='" + inverter_type + '\'' +
                ", module_type='" + module_type + '\'' +
                ", grid_type=" + grid_type +
                ", stringDevId='" + stringDevId + '\'' +
                ", stringName='" + stringName + '\'' +
                ", maintenanceFlag='" + maintenanceFlag + '\'' +
                ", create_user='" + create_user + '\'' +
                ", installerId='" + installerId + '\'' +
                ", partnersId='" + partnersId + '\'' +
                ", card_id='" + card_id + '\'' +
                ", true_name='" + true_name + '\'' +
                ", user_level='" + user_level + '\'' +
                ", police_id='" + police_id + '\'' +
                ", user_unit='" + user_unit + '\'' +
                ", preferred_language='" + preferred_language + '\'' +
                ", time_zone_id='" + time_zone_id + '\'' +
                ", storage_flag=" + storage_flag +
                ", sn='" + sn + '\'' +
                ", country_name='" + country_name + '\'' +
                ", permission_flag=" + permission_flag +
                ", public_id='" + public_id + '\'' +
                ", time_zone_name='" + time_zone_name + '\'' +
                ", state_code='" + state_code + '\'' +
                ", user_grade=" + user_grade +
                ", page_style=" + page_style +
                ", register_way=" + register_way +
                ", register_tool=" + register_tool +
                ", department='" + department + '\'' +
                ", position='" + position + '\'' +
                ", share_flag=" + share_flag +
                ", stc_power='" + stc_power + '\'' +
                '}';
    }

    /**
     * Returns 0, meaning the flattened object contains no file descriptors, which is what this
     * Parcelable bitmask reports.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the values one after another, following the field declaration order, using
     * writeString for text, writeLong for the two timestamps, writeInt for int values and one byte
     * for each boolean. The parcel keeps no field names, only this sequence, so the Parcel
     * constructor must read the same types in the same order; swapping two lines here without
     * doing the same there misassigns values or misreads everything after them. The flags argument
     * is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.userName);
        dest.writeString(this.password);
        dest.writeString(this.open_flag);
        dest.writeString(this.default_module);
        dest.writeString(this.remark);
        dest.writeString(this.update_user);
        // The two timestamps are 8-byte longs, matched by two readLong calls at the same point in
        // the constructor.
        dest.writeLong(this.create_dateTime);
        dest.writeLong(this.update_dateTime);
        dest.writeString(this.user_tel);
        dest.writeString(this.email);
        dest.writeString(this.user_addr);
        dest.writeString(this.mapMarker_flag);
        dest.writeString(this.latitude);
        dest.writeString(this.country);
        dest.writeString(this.city);
        dest.writeString(this.exchange_rate);
        dest.writeString(this.school_flag);
        dest.writeString(this.longitude);
        dest.writeString(this.userPhoto);
        dest.writeString(this.integratorId);
        dest.writeString(this.state);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.zip_postal_code);
        dest.writeString(this.register_flag);
        dest.writeString(this.shared_falg);
        dest.writeString(this.capacity);
        // Booleans go out as one byte: true is written as 1, false as 0.
        dest.writeByte(this.embed_flag ? (byte) 1 : (byte) 0);
        dest.writeString(this.public_flag);
        // Same one-byte encoding for email_flag, placed between public_flag and language in the
        // sequence.
        dest.writeByte(this.email_flag ? (byte) 1 : (byte) 0);
        dest.writeString(this.language);
        dest.writeString(this.time_zone);
        dest.writeString(this.inverter_type);
        dest.writeString(this.module_type);
        // First int in the sequence; the constructor must call readInt at exactly this position or
        // later values shift.
        dest.writeInt(this.grid_type);
        dest.writeString(this.stringDevId);
        dest.writeString(this.stringName);
        dest.writeString(this.maintenanceFlag);
        dest.writeString(this.create_user);
        dest.writeString(this.installerId);
        dest.writeString(this.partnersId);
        dest.writeString(this.card_id);
        dest.writeString(this.true_name);
        dest.writeString(this.user_level);
        dest.writeString(this.police_id);
        dest.writeString(this.user_unit);
        dest.writeString(this.preferred_language);
        dest.writeString(this.time_zone_id);
        // Int written between time_zone_id and sn, matched by readInt in the same slot on the
        // reading side.
        dest.writeInt(this.storage_flag);
        dest.writeString(this.sn);
        dest.writeString(this.country_name);
        // Int between country_name and public_id; like the other ints it takes four bytes in the
        // parcel.
        dest.writeInt(this.permission_flag);
        dest.writeString(this.public_id);
        dest.writeString(this.time_zone_name);
        dest.writeString(this.state_code);
        // Four consecutive ints follow here: user_grade, page_style, register_way and
        // register_tool, read back in this same order.
        dest.writeInt(this.user_grade);
        dest.writeInt(this.page_style);
        dest.writeInt(this.register_way);
        dest.writeInt(this.register_tool);
        dest.writeString(this.department);
        dest.writeString(this.position);
        // Closes the layout; the constructor's final read is matched to this write.
        dest.writeString(this.stc_power);
    }

    /**
     * Leaves strings null, numbers 0 and booleans false for callers that fill the object through
     * setters; it has to be declared because the Parcel constructor would otherwise suppress
     * Java's default constructor.
     */
    public User() {
    }

    /**
     * Rebuilds a User from a parcel positioned at the data writeToParcel produced, reading each
     * value with the call that matches how it was written. Reads consume the parcel sequentially,
     * so the parcel must sit at the start of this object's data when the constructor runs.
     */
    protected User(Parcel in) {
        this.id = in.readString();
        this.userName = in.readString();
        this.password = in.readString();
        this.open_flag = in.readString();
        this.default_module = in.readString();
        this.remark = in.readString();
        this.update_user = in.readString();
        // Two readLong calls restore the creation and update timestamps in the order they were
        // written.
        this.create_dateTime = in.readLong();
        this.update_dateTime = in.readLong();
        this.user_tel = in.readString();
        this.email = in.readString();
        this.user_addr = in.readString();
        this.mapMarker_flag = in.readString();
        this.latitude = in.readString();
        this.country = in.readString();
        this.city = in.readString();
        this.exchange_rate = in.readString();
        this.school_flag = in.readString();
        this.longitude = in.readString();
        this.userPhoto = in.readString();
        this.integratorId = in.readString();
        this.state = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.zip_postal_code = in.readString();
        this.register_flag = in.readString();
        this.shared_falg = in.readString();
        this.capacity = in.readString();
        // A byte of 1 becomes true and 0 becomes false; any non-zero byte reads as true.
        this.embed_flag = in.readByte() != 0;
        this.public_flag = in.readString();
        // The email flag byte is decoded here, at the same position where writeToParcel wrote it.
        this.email_flag = in.readByte() != 0;
        this.language = in.readString();
        this.time_zone = in.readString();
        this.inverter_type = in.readString();
        this.module_type = in.readString();
        // readInt for grid_type, matching writeInt at the same position.
        this.grid_type = in.readInt();
        this.stringDevId = in.readString();
        this.stringName = in.readString();
        this.maintenanceFlag = in.readString();
        this.create_user = in.readString();
        this.installerId = in.readString();
        this.partnersId = in.readString();
        this.card_id = in.readString();
        this.true_name = in.readString();
        this.user_level = in.readString();
        this.police_id = in.readString();
        this.user_unit = in.readString();
        this.preferred_language = in.readString();
        this.time_zone_id = in.readString();
        // Reads storage_flag as an int, the second int in the sequence after grid_type.
        this.storage_flag = in.readInt();
        this.sn = in.readString();
        this.country_name = in.readString();
        this.permission_flag = in.readInt();
        this.public_id = in.readString();
        this.time_zone_name = in.readString();
        this.state_code = in.readString();
        // Reads the four trailing ints in the order they were written, before the last three
        // strings.
        this.user_grade = in.readInt();
        this.page_style = in.readInt();
        this.register_way = in.readInt();
        this.register_tool = in.readInt();
        this.department = in.readString();
        this.position = in.readString();
        // Final read; afterwards the parcel position sits just past this object's data.
        this.stc_power = in.readString();
    }

    /**
     * Android looks up this public static field by name to unparcel a User, so renaming or
     * removing it breaks reading a User from a parcel.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which does all the reading.
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            // Returns an array of the requested length filled with nulls, e.g. size 3 gives three
            // null slots.
            return new User[size];
        }
    };
}
