/*
 * Carries one day of inverter output: a sampling interval, a list of time points, and summary
 * figures for total, maximum, CO2 and average, kept as Strings. It also holds a nullable yearly
 * maximum. It is Parcelable, and writeToParcel and the Parcel constructor move every field in the
 * same order: the int, four strings, the boxed Long, then the time list.
 */
package com.lorsator.installertool.po;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前数据
 */
public class InverterPowerOnCurrentDay implements Parcelable {
    /**
     * Plain int, so it is 0 until set and never null.
     */
    private int duration;                           // 每次采集的时间间隔
    private List<Long> time;                        // 时间

    private String total;                           // 日总发电量
    private String max;                             // Max power today 当日最大发电功率
    private String co2;                             // 节约的二氧化碳排放量
    private String average;                         // 平均产能功率

    /**
     * Boxed Long so that it can be absent. It is parceled with writeValue and readValue, which tag
     * the type and keep null.
     */
    private Long maxYear;                           // 历史最大产电功率（年内）

    public InverterPowerOnCurrentDay() {}

    /**
     * The order must match writeToParcel exactly: duration, total, max, co2, average, maxYear,
     * time. A swap among the four strings would pass silently, for example max showing the total.
     */
    protected InverterPowerOnCurrentDay(Parcel in) {
        duration = in.readInt();
        total = in.readString();
        max = in.readString();
        co2 = in.readString();
        average = in.readString();
        maxYear = (Long) in.readValue(Long.class.getClassLoader());
        // time is created here before readList fills it, so after unparceling it is never null.
        time = new ArrayList<>();
        // readList appends into the list passed in and resolves each tagged value with Long's
        // class loader, so every element comes back as a Long.
        in.readList(time, Long.class.getClassLoader());
    }

    public static final Creator<InverterPowerOnCurrentDay> CREATOR = new Creator<InverterPowerOnCurrentDay>() {
        @Override
        public InverterPowerOnCurrentDay createFromParcel(Parcel in) {
            return new InverterPowerOnCurrentDay(in);
        }

        @Override
        public InverterPowerOnCurrentDay[] newArray(int size) {
            return new InverterPowerOnCurrentDay[size];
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

    public String getMax() {
        return max;
    }

    public Long getMaxYear() {
        return maxYear;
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

    public void setMax(String max) {
        this.max = max;
    }

    public void setMaxYear(Long maxYear) {
        this.maxYear = maxYear;
    }

    public void setTime(List<Long> time) {
        this.time = time;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    @Override
    public String toString() {
        return "InverterPowerOnCurrentDay{" +
                "duration=" + duration +
                ", total='" + total + '\'' +
                ", max='" + max + '\'' +
                ", co2='" + co2 + '\'' +
                ", average='" + average + '\'' +
                ", maxYear=" + maxYear +
                ", time=" + time +
                '}';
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
        // writeValue is used instead of writeLong because writeLong cannot carry null.
        dest.writeValue(maxYear);
        dest.writeList(time);
    }
}
