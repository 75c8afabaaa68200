/*
 * Holds a name and an integer id that Android components can pass to each other as a Parcelable;
 * id stays at -1 until setId is called.
 */
package com.lorsator.installertool.view;

import android.os.Parcel;
import android.os.Parcelable;

public class DataTypeItem implements Parcelable {
    private String name;
    private int id = -1;

    public DataTypeItem() {}
    /**
     * Reads the fields in the order writeToParcel writes them, name then id; changing one order
     * without the other would mix up the values.
     */
    protected DataTypeItem(Parcel in) {
        name = in.readString();
        id = in.readInt();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "DataMoreFunctionInfo{" +
                "name='" + name + '\'' +
                ", id=" + id +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(id);
    }
    /**
     * Rebuilds each item through the Parcel constructor.
     */
    public static final Creator<DataTypeItem> CREATOR = new Creator<DataTypeItem>() {
        @Override
        public DataTypeItem createFromParcel(Parcel in) {
            return new DataTypeItem(in);
        }

        @Override
        public DataTypeItem[] newArray(int size) {
            return new DataTypeItem[size];
        }
    };
}
