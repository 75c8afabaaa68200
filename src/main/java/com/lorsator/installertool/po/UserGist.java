/*
 * Carries a short summary of a user, an id, an int grade, an integrator id and a list of role
 * names, and lets it be passed inside an Android Parcel. writeToParcel and the protected Parcel
 * constructor handle the values in the same sequence: string, int, string, then string list.
 */
package com.lorsator.installertool.po;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class UserGist implements Parcelable {

    private String id;
    private int userGrade;
    private String integratorId;
    /**
     * Role names; parcelled as a string list and read back through createStringArrayList, which
     * builds a new ArrayList.
     */
    private List<String> role;

    public String getId() {
        return id;
    }

    public String getIntegratorId() {
        return integratorId;
    }

    public List<String> getRole() {
        return role;
    }

    public int getUserGrade() {
        return userGrade;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIntegratorId(String integratorId) {
        this.integratorId = integratorId;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show through getRole.
     */
    public void setRole(List<String> role) {
        this.role = role;
    }

    public void setUserGrade(int userGrade) {
        this.userGrade = userGrade;
    }

    @Override
    public String toString() {
        return "UserGist{" +
                "id='" + id + '\'' +
                ", userGrade=" + userGrade +
                ", installerId='" + integratorId + '\'' +
                ", role=" + role +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.userGrade);
        dest.writeString(this.integratorId);
        dest.writeStringList(this.role);
    }

    /**
     * Only constructor declared, so Java adds no no-argument one; outside this package and
     * subclasses, instances come from CREATOR.
     */
    protected UserGist(Parcel in) {
        this.id = in.readString();
        this.userGrade = in.readInt();
        this.integratorId = in.readString();
        this.role = in.createStringArrayList();
    }

    public static final Creator<UserGist> CREATOR = new Creator<UserGist>() {
        @Override
        public UserGist createFromParcel(Parcel source) {
            return new UserGist(source);
        }

        @Override
        public UserGist[] newArray(int size) {
            return new UserGist[size];
        }
    };
}
