/*
 * Carries the full login result: roles, grade, the User, integrator level, token, certificate
 * pictures and device details, each behind a plain getter and setter. It implements Parcelable so
 * it can be passed between Android components. Only role, flag, userGrade, user, integratorsLevel
 * and meterFlag are written and read. After unparceling, every other field is null, zero or its
 * declared default. writeToParcel and the Parcel constructor must keep these six fields in the
 * same order.
 */
package com.lorsator.installertool.po;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorsator.installertool.po.setting.IntegratorsLevelInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 登录完整信息
 */
public class FullUser implements Parcelable {
    /**
     * role starts as an empty list, but setRole or unparceling can replace it.
     * createStringArrayList gives null when a null list was written.
     */
    private List<String> role = new ArrayList<>();
    private int flag;
    private int userGrade;          // 用户等级
    private User user;
    private String timezone;                    // 时区
    private int dataPrivacyAgreement;           // 是否同意隐私协议
    private System system;
    private String access_token;
    private List<String> pictureList;           // 证书信息
    private IntegratorsLevelInfo integratorsLevel;  // 集成商等级
    private String openId;
    private List<Map<String, String>> roleList;     // 集成商工程师角色信息
    private String macAddress;
    /**
     * Boxed Boolean that defaults to false. writeToParcel unboxes it for writeBoolean, so it must
     * not be null when the object is parceled: setMeterFlag(null) followed by parceling throws a
     * NullPointerException.
     */
    private Boolean meterFlag = false;          // 电表绑定标记
    private String apiuser = "<api-user>";            // 手动录入
    private String apipassword = "<api-password>";          // 手动录入

    public FullUser() {}

    /**
     * Reads in exactly the order writeToParcel writes: a string list, two ints, two Parcelables,
     * then a boolean. Reordering either side shifts every later read. For example, swapping flag
     * and userGrade on one side only would swap their values without any error.
     */
    protected FullUser(Parcel in) {
        role = in.createStringArrayList();
        flag = in.readInt();
        userGrade = in.readInt();
        user = in.readParcelable(User.class.getClassLoader());
        integratorsLevel = in.readParcelable(IntegratorsLevelInfo.class.getClassLoader());
        meterFlag = in.readBoolean();
    }

    /**
     * This is Android's Parcelable factory, found by the field name CREATOR. createFromParcel
     * hands off to the Parcel constructor, and newArray only allocates.
     */
    public static final Creator<FullUser> CREATOR = new Creator<FullUser>() {
        @Override
        public FullUser createFromParcel(Parcel in) {
            return new FullUser(in);
        }

        @Override
        public FullUser[] newArray(int size) {
            return new FullUser[size];
        }
    };

    public List<String> getRole() {
        return role;
    }

    public void setRole(List<String> role) {
        this.role = role;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getUserGrade() {
        return userGrade;
    }

    public void setUserGrade(int userGrade) {
        this.userGrade = userGrade;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public int getDataPrivacyAgreement() {
        return dataPrivacyAgreement;
    }

    public void setDataPrivacyAgreement(int dataPrivacyAgreement) {
        this.dataPrivacyAgreement = dataPrivacyAgreement;
    }

    public System getSystem() {
        return system;
    }

    public void setSystem(System system) {
        this.system = system;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public List<String> getPictureList() {
        return pictureList;
    }

    public void setPictureList(List<String> pictureList) {
        this.pictureList = pictureList;
    }

    public IntegratorsLevelInfo getIntegratorsLevel() {
        return integratorsLevel;
    }

    public void setIntegratorsLevel(IntegratorsLevelInfo integratorsLevel) {
        this.integratorsLevel = integratorsLevel;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public List<Map<String, String>> getRoleList() {
        return roleList;
    }

    public void setRoleList(List<Map<String, String>> roleList) {
        this.roleList = roleList;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public Boolean getMeterFlag() {
        return meterFlag;
    }

    public void setMeterFlag(Boolean meterFlag) {
        this.meterFlag = meterFlag;
    }

    public String getApiuser() {
        return apiuser;
    }

    public void setApiuser(String apiuser) {
        this.apiuser = apiuser;
    }

    public String getApipassword() {
        return apipassword;
    }

    public void setApipassword(String apipassword) {
        this.apipassword = apipassword;
    }

    /**
     * Leaves out access_token, openId, macAddress, dataPrivacyAgreement, apiuser and apipassword,
     * so none of these appear in the string.
     */
    @Override
    public String toString() {
        return "FullUser{" +
                "role=" + role +
                ", flag=" + flag +
                ", userGrade=" + userGrade +
                ", user=" + user +
                ", timezone='" + timezone + '\'' +
                ", system=" + system +
                ", pictureList=" + pictureList +
                ", integratorsLevel=" + integratorsLevel +
                ", roleList=" + roleList +
                ", meterFlag=" + meterFlag +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the parceled subset of fields. user and integratorsLevel go through writeParcelable,
     * which records the class name so that readParcelable can rebuild them with the given class
     * loader. flags is passed on to those nested writes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(role);
        dest.writeInt(flag);
        dest.writeInt(userGrade);
        dest.writeParcelable(user, flags);
        dest.writeParcelable(integratorsLevel, flags);
        dest.writeBoolean(meterFlag);
    }
}
