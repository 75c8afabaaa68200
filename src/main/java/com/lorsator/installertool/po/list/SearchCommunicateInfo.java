/*
 * Gathers what the search and list screens pass to each other into one Parcelable: a ScrollInfo, a
 * search type text, history, show, sort, compare and filter settings, nowSelectGrade and three
 * boolean flags. writeToParcel and the Parcel constructor follow the same sequence: the nested
 * ScrollInfo, the text, two flag bytes, the history list and nowSelectGrade. Then come the show
 * map, the sort list, the compare map, the filter map and finally the returnFlag byte. Lists use
 * the Parcel string-list helpers, while each map is written as its size followed by alternating
 * key and value strings.
 */
package com.lorsator.installertool.po.list;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提供各类Search和ListUnit结构沟通信息集合表
 *
 */

public class SearchCommunicateInfo implements Parcelable {

    /**
     * Written as a nested Parcelable, so ScrollInfo handles its own field order inside this one.
     */
    private ScrollInfo searchScrollInfo;

    private String searchTypeText;

    private boolean flashFlag;

    private boolean deleteHistoryFlag;

    private List<String> historyInfo;

    private int nowSelectGrade;

    private Map<String,String> showInfo;
    private List < String > sortInfo;
    /**
     * Unlike the Object-valued compareInfo in InstallerControllerInfo, the values here are
     * strings, and writeToParcel writes each one with writeString.
     */
    private Map < String , String > compareInfo;
    private Map<String , String > filterInfo;

    private boolean returnFlag;

    /**
     * The default instance has empty collections, a fresh ScrollInfo, all flags false,
     * nowSelectGrade 0 and a null searchTypeText.
     */
    public SearchCommunicateInfo ( ) {
        flashFlag = false;
        deleteHistoryFlag = false;
        historyInfo = new ArrayList<> ( );
        showInfo = new HashMap <>(  );
        sortInfo = new ArrayList<> ( );
        compareInfo = new HashMap<> ( );
        filterInfo = new HashMap<> ( );
        searchScrollInfo = new ScrollInfo ( );
        returnFlag = false;
    }

    /**
     * Defaults are set first, then each field is overwritten from the Parcel in write order. After
     * a complete read, every field holds the parcelled value.
     */
    protected SearchCommunicateInfo ( Parcel in ) {
        flashFlag = false;
        deleteHistoryFlag = false;
        historyInfo = new ArrayList<> ( );
        showInfo = new HashMap <>(  );
        sortInfo = new ArrayList<> ( );
        compareInfo = new HashMap<> ( );
        filterInfo = new HashMap<> ( );
        returnFlag = false;
        // The ScrollInfo class loader is passed so the nested object's CREATOR can be found from
        // the class name that writeParcelable stores ahead of its data.
        searchScrollInfo = in.readParcelable (ScrollInfo.class.getClassLoader()  );
        searchTypeText = in.readString ( );
        flashFlag = in.readByte ( ) != 0;
        deleteHistoryFlag = in.readByte ( ) != 0;
        historyInfo = in.createStringArrayList ( );
        nowSelectGrade = in.readInt ( );
        // Each map arrives as a count followed by that many key and value pairs, and the count
        // also presizes the HashMap. For example, a show map written as 2, "a", "x", "b", "y"
        // comes back as {a=x, b=y}.
        int leng = in.readInt ( );
        showInfo = new HashMap<> (leng  );
        for (int i = 0 ; i < leng ; i ++){
            String key = in.readString ( );
            String value = in.readString ( );
            showInfo.put ( key, value );
        }
        sortInfo = in.createStringArrayList ( );
        // The same leng variable is reused for the compare map, which follows the sort list in the
        // stream.
        leng = in.readInt ( );
        compareInfo = new HashMap<> (leng  );
        for ( int i = 0 ; i < leng ; i ++){
            String key = in.readString ( );
            String value = in.readString ( );
            compareInfo.put ( key, value );
        }
        leng = in.readInt ( );
        filterInfo = new HashMap<> (leng  );
        for ( int i = 0 ; i < leng ; i ++){
            String key = in.readString ( );
            String value = in.readString ( );
            filterInfo . put( key, value );
        }
        // returnFlag is the last item read. Anything appended in writeToParcel after it must be
        // read after this line.
        returnFlag = in.readByte ( ) != 0;
    }

    /**
     * Rebuilds instances through the Parcel constructor; newArray returns an array of null slots.
     */
    public static final Creator <SearchCommunicateInfo> CREATOR = new Creator <SearchCommunicateInfo> ( ) {
        @Override
        public SearchCommunicateInfo createFromParcel ( Parcel in ) {
            return new SearchCommunicateInfo ( in );
        }

        @Override
        public SearchCommunicateInfo [ ] newArray ( int size ) {
            return new SearchCommunicateInfo [ size ];
        }
    };

    @Override
    public int describeContents ( ) {
        return 0;
    }

    public Map < String, String > getCompareInfo ( ) {
        return compareInfo;
    }

    public Map < String, String > getFilterInfo ( ) {
        return filterInfo;
    }

    public List < String > getHistoryInfo ( ) {
        return historyInfo;
    }

    public int getNowSelectGrade ( ) {
        return nowSelectGrade;
    }

    public ScrollInfo getSearchScrollInfo ( ) {
        return searchScrollInfo;
    }

    public String getSearchTypeText ( ) {
        return searchTypeText;
    }

    public Map < String, String > getShowInfo ( ) {
        return showInfo;
    }

    public List < String > getSortInfo ( ) {
        return sortInfo;
    }

    public boolean isDeleteHistoryFlag ( ) {
        return deleteHistoryFlag;
    }

    public boolean isFlashFlag ( ) {
        return flashFlag;
    }

    public boolean isReturnFlag ( ) {
        return returnFlag;
    }

    public void setCompareInfo ( Map < String, String > compareInfo ) {
        this.compareInfo = compareInfo;
    }

    public void setDeleteHistoryFlag ( boolean deleteHistoryFlag ) {
        this.deleteHistoryFlag = deleteHistoryFlag;
    }

    public void setFilterInfo ( Map < String, String > filterInfo ) {
        this.filterInfo = filterInfo;
    }

    public void setFlashFlag ( boolean flashFlag ) {
        this.flashFlag = flashFlag;
    }

    public void setHistoryInfo ( List < String > historyInfo ) {
        this.historyInfo = historyInfo;
    }

    public void setNowSelectGrade ( int nowSelectGrade ) {
        this.nowSelectGrade = nowSelectGrade;
    }

    public void setReturnFlag ( boolean returnFlag ) {
        this.returnFlag = returnFlag;
    }

    public void setSearchScrollInfo ( ScrollInfo searchScrollInfo ) {
        this.searchScrollInfo = searchScrollInfo;
    }

    public void setSearchTypeText ( String searchTypeText ) {
        this.searchTypeText = searchTypeText;
    }

    public void setShowInfo ( Map < String, String > showInfo ) {
        this.showInfo = showInfo;
    }

    public void setSortInfo ( List < String > sortInfo ) {
        this.sortInfo = sortInfo;
    }

    @Override
    public String toString ( ) {
        return "SearchCommunicateInfo{" +
                "searchScrollInfo=" + searchScrollInfo +
                ", searchTypeText='" + searchTypeText + '\'' +
                ", flashFlag=" + flashFlag +
                ", deleteHistoryFlag=" + deleteHistoryFlag +
                ", historyInfo=" + historyInfo +
                ", nowSelectGrade=" + nowSelectGrade +
                ", showInfo=" + showInfo +
                ", sortInfo=" + sortInfo +
                ", compareInfo=" + compareInfo +
                ", filterInfo=" + filterInfo +
                ", returnFlag=" + returnFlag +
                '}';
    }

    @Override
    public void writeToParcel ( Parcel parcel , int i ) {
        // The flags argument i is forwarded to the nested ScrollInfo write.
        parcel.writeParcelable ( searchScrollInfo, i );
        parcel.writeString ( searchTypeText );
        parcel.writeByte ( ( byte ) ( flashFlag ? 1 : 0 ) );
        parcel.writeByte ( ( byte ) ( deleteHistoryFlag ? 1 : 0 ) );
        parcel.writeStringList ( historyInfo );
        parcel.writeInt ( nowSelectGrade );
        // Each map is written as its size, then a key and value string for each entry in the map's
        // iteration order. HashMap order may differ from insertion order, but the reader only
        // needs the pairs, not their positions.
        parcel.writeInt ( showInfo.size ( ) );
        for ( Map.Entry < String, String > entry : showInfo.entrySet ( ) ) {
            parcel.writeString ( entry.getKey ( ) );
            parcel.writeString ( entry.getValue ( ) );
        }
        parcel.writeStringList ( sortInfo );
        parcel.writeInt ( compareInfo.size ( ) );
        for ( Map.Entry < String, String > entry : compareInfo.entrySet ( ) ) {
            parcel.writeString ( entry.getKey ( ) );
            parcel.writeString ( entry.getValue ( ) );
        }
        parcel.writeInt ( filterInfo.size ( ) );
        for ( Map.Entry< String ,String > entry : filterInfo.entrySet ( ) ) {
            parcel.writeString ( entry.getKey ( ) );
            parcel.writeString ( entry.getValue ( ) );
        }
        // Last field written, matching the final readByte in the Parcel constructor.
        parcel.writeByte ( ( byte ) ( returnFlag ? 1 : 0 ) );
    }
}
