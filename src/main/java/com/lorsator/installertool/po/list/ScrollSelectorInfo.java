/*
 * Pairs an int id with an info string for one selector entry and makes the pair Parcelable, so
 * ScrollInfo can carry a typed list of them. The default constructor sets id to 0 and leaves info
 * null.
 */
package com.lorsator.installertool.po.list;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 请求结构表
 */

public class ScrollSelectorInfo implements Parcelable {

    private int id;
    private String info;

    public ScrollSelectorInfo ( ) {
        this.id = 0;
    }

    /**
     * Reads the id before the info string, the same order writeToParcel uses. Changing the order
     * on one side alone would break reconstruction.
     */
    protected ScrollSelectorInfo ( Parcel in ) {
        id = in.readInt ( );
        info = in.readString ( );
    }

    public static final Creator<ScrollSelectorInfo> CREATOR = new Creator<ScrollSelectorInfo> ( ) {
        @Override
        public ScrollSelectorInfo createFromParcel ( Parcel in ) {
            return new ScrollSelectorInfo ( in );
        }

        @Override
        public ScrollSelectorInfo [ ] newArray ( int size ) {
            return new ScrollSelectorInfo [ size ];
        }
    };

    @Override
    public int describeContents ( ) {
        return 0;
    }

    public int getId ( ) {
        return id;
    }

    public String getInfo ( ) {
        return info;
    }

    public void setId ( int id ) {
        this.id = id;
    }

    public void setInfo ( String info ) {
        this.info = info;
    }

    @Override
    public String toString ( ) {
        return "ScrollSelectorInfo{" +
                "id=" + id +
                ", info='" + info + '\'' +
                '}';
    }

    /**
     * A null info is written and restored as null.
     */
    @Override
    public void writeToParcel ( Parcel parcel , int i ) {
        parcel.writeInt ( id );
        parcel.writeString ( info );
    }
}
