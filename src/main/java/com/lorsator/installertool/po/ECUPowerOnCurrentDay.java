/*
 * Parcelable bean for a day's power data: summary strings for total, max, CO2 and average, an int
 * duration, a nullable Long maxYear, and three lists holding times as Long values and power and
 * energy as strings. The public no-arg constructor lets callers build the object and fill it
 * through setters. The protected Parcel constructor, reached through CREATOR, rebuilds it by
 * reading fields in the exact order writeToParcel writes them.
 */
package com.lorsator.installertool.po;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ECUPowerOnCurrentDay implements Parcelable {

    private Long maxYear;
    private int duration; //时间长度
    private String total;
    private String max;
    private String co2;
    private String average;

    private List<Long> time;
    private List<String> power;
    private List<String> energy;

    public ECUPowerOnCurrentDay(){}

    /**
     * The read order is duration, the four strings, maxYear, time, power, energy. It must stay in
     * step with writeToParcel, or each later read takes another field's bytes.
     */
    protected ECUPowerOnCurrentDay(Parcel in) {
        duration = in.readInt();
        total = in.readString();
        max = in.readString();
        co2 = in.readString();
        average = in.readString();
        // readValue pairs with writeValue, which records a type tag, so a null maxYear comes back
        // as null instead of failing the way a primitive read would.
        maxYear = (Long) in.readValue(Long.class.getClassLoader());
        // readList appends into an existing list, so a fresh ArrayList is created first; its
        // elements are read using the Long class loader.
        time = new ArrayList();
        in.readList(time, Long.class.getClassLoader());
        // createStringArrayList builds a new list from what writeStringList wrote, and returns
        // null when a null list was written.
        power = in.createStringArrayList();
        energy = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(duration);
        dest.writeString(total);
        dest.writeString(max);
        dest.writeString(co2);
        dest.writeString(average);
        dest.writeValue(maxYear);
        dest.writeList(time);
        dest.writeStringList(power);
        dest.writeStringList(energy);
    }

    public static final Creator<ECUPowerOnCurrentDay> CREATOR = new Creator<ECUPowerOnCurrentDay>() {
        @Override
        public ECUPowerOnCurrentDay createFromParcel(Parcel in) {
            return new ECUPowerOnCurrentDay(in);
        }

        @Override
        public ECUPowerOnCurrentDay[] newArray(int size) {
            return new ECUPowerOnCurrentDay[size];
        }
    };

    public String getAverage() {
        return average;
    }

    public String getCo2() {
        return co2;
    }

    public int getDuration() {
        return duration;
    }

    public List<String> getEnergy() {
        return energy;
    }

    public String getMax() {
        return max;
    }

    public Long getMaxYear() {
        return maxYear;
    }

    public List<String> getPower() {
        return power;
    }

    public List<Long> getTime() {
        return time;
    }

    public String getTotal() {
        return total;
    }

    public void setAverage(String average) {
        this.average = average;
    }

    public void setCo2(String co2) {
        this.co2 = co2;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEnergy(List<String> energy) {
        this.energy = energy;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public void setMaxYear(Long maxYear) {
        this.maxYear = maxYear;
    }

    public void setPower(List<String> power) {
        this.power = power;
    }

    public void setTime(List<Long> time) {
        this.time = time;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    @Override
    public String toString() {
        return "ECUPowerOnCurrentDay{" +
                "duration=" + duration +
                ", total='" + total + '\'' +
                ", max='" + max + '\'' +
                ", co2='" + co2 + '\'' +
                ", average='" + average + '\'' +
                ", maxYear=" + maxYear +
                ", time=" + time +
                ", power=" + power +
                ", energy=" + energy +
                '}';
    }
}
