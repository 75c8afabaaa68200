/*
 * Holds the state of a scrollable selector: a list of display strings, a list of
 * ScrollSelectorInfo entries, a selected index and the boolean initDialogFlag. It is a Parcelable.
 * writeToParcel and the Parcel constructor must keep the same field order: flag byte, typed list,
 * string list, then the index int.
 */
package com.lorsator.installertool.po.list;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求结构表格类
 */

public class ScrollInfo implements Parcelable {

    private List<String> showList;
    private List<ScrollSelectorInfo> infoList;
    /**
     * selectedIndex is not checked against either list's size. The default of 0 on an empty list
     * points at no entry.
     */
    private int selectedIndex;
    private boolean initDialogFlag;

    /**
     * The default starts with initDialogFlag true, both lists empty and the index at 0.
     */
    public ScrollInfo ( ){
        initDialogFlag = true;
        infoList = new ArrayList<> ( );
        showList = new ArrayList<> ( );
        selectedIndex = 0;
    }
    /**
     * The flag is read first as a byte, where any nonzero value means true, matching the 1 or 0
     * written by writeToParcel. infoList is rebuilt through ScrollSelectorInfo.CREATOR, which
     * relies on it having been written with writeTypedList.
     */
    protected ScrollInfo ( Parcel in ) {
        initDialogFlag = in.readByte ( ) != 0;
        infoList = in.createTypedArrayList ( ScrollSelectorInfo.CREATOR );
        showList = in.createStringArrayList ( );
        selectedIndex = in.readInt ( );
    }

    public static final Creator<ScrollInfo> CREATOR = new Creator<ScrollInfo> ( ) {
        @Override
        public ScrollInfo createFromParcel ( Parcel in ) {
            return new ScrollInfo ( in );
        }

        @Override
        public ScrollInfo [ ] newArray ( int size ) {
            return new ScrollInfo [ size ];
        }
    };

    @Override
    public int describeContents ( ) {
        return 0;
    }

    public List < ScrollSelectorInfo > getInfoList ( ) {
        return infoList;
    }

    public int getSelectedIndex ( ) {
        return selectedIndex;
    }

    public List < String > getShowList ( ) {
        return showList;
    }

    public boolean isInitDialogFlag ( ) {
        return initDialogFlag;
    }

    public void setInfoList ( List < ScrollSelectorInfo > infoList ) {
        this.infoList = infoList;
    }

    public void setInitDialogFlag ( boolean initDialogFlag ) {
        this.initDialogFlag = initDialogFlag;
    }

    public void setSelectedIndex ( int selectedIndex ) {
        this.selectedIndex = selectedIndex;
    }

    public void setShowList ( List < String > showList ) {
        this.showList = showList;
    }
    @Override
    public String toString ( ) {
        return "ScrollInfo{" +
                "initDialogFlag=" + initDialogFlag +
                ", infoList=" + infoList +
                ", showList=" + showList +
                ", selectedIndex=" + selectedIndex +
                '}';
    }

    @Override
    public void writeToParcel ( Parcel parcel , int i ) {
        // writeTypedList writes each entry through its own writeToParcel, which is why the
        // constructor can rebuild them with ScrollSelectorInfo.CREATOR.
        parcel.writeByte ( ( byte ) ( initDialogFlag ? 1 : 0 ) );
        parcel.writeTypedList ( infoList );
        parcel.writeStringList ( showList );
        parcel.writeInt ( selectedIndex );
    }
}
