/*
 * Carries the fields shown for one installer entry and lets it travel between Android components
 * as a Parcelable. writeToParcel emits fourteen strings and one int in a fixed order. The Parcel
 * constructor, reached through CREATOR, reads them back in exactly that order, so the two methods
 * must always be changed together. Every field starts null, or zero for end_count, until a setter
 * or the Parcel constructor fills it.
 */
package com.lorsator.installertool.po.list;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 安装商需要显示的关键信息
 *
 */

public class InstallerAdapterInfo implements Parcelable {

    /**
     * Android uses CREATOR to rebuild instances from a Parcel. createFromParcel delegates to the
     * Parcel constructor, and newArray only allocates an array of null slots of the requested
     * size.
     */
    public static final Creator<InstallerAdapterInfo> CREATOR = new Creator<InstallerAdapterInfo> ( ) {
        @Override
        public InstallerAdapterInfo createFromParcel ( Parcel parcel ) {
            return new InstallerAdapterInfo ( parcel );
        }

        @Override
        public InstallerAdapterInfo [ ] newArray ( int size ) {
            return new InstallerAdapterInfo [ size ];
        }
    };

    private String country;

    private String city;

    private String user_tel;

    private String parentid;

    private String logopath;

    private String create_datetime;

    /**
     * end_count is the only numeric field, so it is written with writeInt and read with readInt at
     * the seventh position. Changing its type means updating both the write and the read.
     */
    private int end_count;

    private String id;

    private String state;

    private String state_code;

    private String email;

    private String country_id;

    private String username;

    private String state_string;

    private String company_name;

    /**
     * No-argument constructor that leaves every string null and end_count at 0, for callers that
     * fill the object through setters.
     */
    public InstallerAdapterInfo ( ) {

    }

    /**
     * Reads values in the same sequence writeToParcel writes them: six strings, the end_count int,
     * then eight strings. A Parcel carries no field names, so reading out of order would put
     * values into the wrong fields or treat string data as the int.
     */
    protected InstallerAdapterInfo ( Parcel in ) {
        country = in.readString ( );
        city = in.readString ( );
        user_tel = in.readString ( );
        parentid = in.readString ( );
        logopath = in.readString ( );
        create_datetime = in.readString ( );
        end_count = in.readInt ( );
        id = in.readString ( );
        state = in.readString ( );
        state_code = in.readString ( );
        email = in.readString ( );
        country_id = in.readString ( );
        username = in.readString ( );
        state_string = in.readString ( );
        company_name = in.readString ( );
    }

    /**
     * Returns 0 because the flattened form holds no file descriptors or other special objects.
     */
    @Override
    public int describeContents ( ) {
        return 0;
    }

    public String getCity ( ) {
        return city;
    }

    public String getCompany_name ( ) {
        return company_name;
    }

    public String getCountry ( ) {
        return country;
    }

    public String getCountry_id ( ) {
        return country_id;
    }

    public String getCreate_datetime ( ) {
        return create_datetime;
    }

    public String getEmail ( ) {
        return email;
    }

    public int getEnd_count ( ) {
        return end_count;
    }

    public String getId ( ) {
        return id;
    }

    public String getLogopath ( ) {
        return logopath;
    }

    public String getParentid ( ) {
        return parentid;
    }

    public String getState ( ) {
        return state;
    }

    public String getState_code ( ) {
        return state_code;
    }

    public String getState_string ( ) {
        return state_string;
    }

    public String getUser_tel ( ) {
        return user_tel;
    }

    public String getUsername ( ) {
        return username;
    }

    public void setCity ( String city ) {
        this.city = city;
    }

    public void setCompany_name ( String company_name ) {
        this.company_name = company_name;
    }

    public void setCountry ( String country ) {
        this.country = country;
    }

    public void setCountry_id ( String country_id ) {
        this.country_id = country_id;
    }

    public void setCreate_datetime ( String create_datetime ) {
        this.create_datetime = create_datetime;
    }

    public void setEmail ( String email ) {
        this.email = email;
    }

    public void setEnd_count ( int end_count ) {
        this.end_count = end_count;
    }

    public void setId ( String id ) {
        this.id = id;
    }

    public void setLogopath ( String logopath ) {
        this.logopath = logopath;
    }

    public void setParentid ( String parentid ) {
        this.parentid = parentid;
    }

    public void setState ( String state ) {
        this.state = state;
    }

    public void setState_code ( String state_code ) {
        this.state_code = state_code;
    }

    public void setState_string ( String state_string ) {
        this.state_string = state_string;
    }

    public void setUser_tel ( String user_tel ) {
        this.user_tel = user_tel;
    }

    public void setUsername ( String username ) {
        this.username = username;
    }

    /**
     * Builds a readable dump of every field for logging; an unset string shows as 'null' inside
     * its quotes.
     */
    @Override
    public String toString ( ) {
        return "InstallerAdapterInfo{" +
                "country='" + country + '\'' +
                ", city='" + city + '\'' +
                ", user_tel='" + user_tel + '\'' +
                ", parentid='" + parentid + '\'' +
                ", logopath='" + logopath + '\'' +
                ", create_datetime='" + create_datetime + '\'' +
                ", end_count=" + end_count +
                ", id='" + id + '\'' +
                ", state='" + state + '\'' +
                ", state_code='" + state_code + '\'' +
                ", email='" + email + '\'' +
                ", country_id='" + country_id + '\'' +
                ", username='" + username + '\'' +
                ", state_string='" + state_string + '\'' +
                ", company_name='" + company_name + '\'' +
                '}';
    }

    /**
     * The flags argument is not used. writeString accepts null, so unset fields come back as null
     * after the round trip.
     */
    @Override
    public void writeToParcel ( Parcel parcel , int i ) {
        parcel.writeString ( country );
        parcel.writeString ( city );
        parcel.writeString ( user_tel );
        parcel.writeString ( parentid );
        parcel.writeString ( logopath );
        parcel.writeString ( create_datetime );
        parcel.writeInt ( end_count );
        parcel.writeString ( id );
        parcel.writeString ( state );
        parcel.writeString ( state_code );
        parcel.writeString ( email );
        parcel.writeString ( country_id );
        parcel.writeString ( username );
        parcel.writeString ( state_string );
        parcel.writeString ( company_name );
    }
}
