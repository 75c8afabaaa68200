/*
 * Carries one day of meter readings in three groups: consumption, net usage and production. Each
 * group has a total and a maximum as Strings, plus per-sample power and energy lists. Shared
 * across the groups are a sampling interval, a time list and a CO2 figure. It is Parcelable, and
 * writeToParcel and the Parcel constructor use an order different from the declarations, which the
 * two must keep matched field for field. The data lists hold Strings while time holds Longs, so
 * numbers are converted outside this class.
 */
package com.lorsator.installertool.po;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MeterPowerOnCurrentDay implements Parcelable {
    private String consumptionMax;                          // 当日最大用电功率
    private String consumptionTotal;                        // 日总用电量
    private String co2;                                     // 节约的二氧化碳排放量
    /**
     * The consumption, usage and production lists are separate objects. Nothing here checks that
     * they have the same length as time.
     */
    private List<String> consumptionEnergy;                 // 当日用电量，数据列表
    private String usageTotal;                              // 净用电量
    private String usageMax;                                // 当天最大净用电功率
    private List<String> usagePower;                        // 当日净用电功率，数据列表
    private List<String> usageEnergy;                       // 当日净用电量，数据列表

    private String productionTotal;                         // 日总发电量
    private String productionMax;                           // 当日最大发电功率
    private List<String> productionPower;                   // 当日发电功率，数据列表
    private List<String> productionEnergy;                  // 当日发电量，数据列表

    /**
     * Plain int, 0 until set. It is the only primitive in the class and sits fifth in the parcel
     * order.
     */
    private int duration;                                   // 每次采集的时间间隔
    private List<Long> time;                                // 时间
    /**
     * Declared last but written first among the lists.
     */
    private List<String> consumptionPower;                  // 当日用电功率，数据列表

    public MeterPowerOnCurrentDay() {}

    /**
     * Reads in writeToParcel's order: consumptionMax, co2, consumptionTotal, usageTotal, duration,
     * usageMax, productionTotal, productionMax, then six string lists and time. Because most slots
     * are Strings, a swap on one side goes unnoticed: exchanging co2 and consumptionTotal only in
     * the writer would show daily consumption as CO2. Moving duration instead would read string
     * data as an int and shift every later field.
     */
    protected MeterPowerOnCurrentDay(Parcel in) {
        consumptionMax = in.readString();
        co2 = in.readString();
        consumptionTotal = in.readString();
        usageTotal = in.readString();
        duration = in.readInt();
        usageMax = in.readString();
        productionTotal = in.readString();
        productionMax = in.readString();
        // createStringArrayList returns a new ArrayList, or null when writeStringList was given
        // null, so each list keeps its null-ness across the parcel.
        consumptionPower = in.createStringArrayList();
        productionEnergy = in.createStringArrayList();
        productionPower = in.createStringArrayList();
        consumptionEnergy = in.createStringArrayList();
        usagePower = in.createStringArrayList();
        usageEnergy = in.createStringArrayList();
        // time is built here and then filled by readList, so it is never null after unparceling,
        // even though the string lists may be.
        time = new ArrayList<>();
        in.readList(time, Long.class.getClassLoader());
    }

    /**
     * Parcelable factory found by the name CREATOR. It forwards to the Parcel constructor, and
     * newArray only allocates.
     */
    public static final Creator<MeterPowerOnCurrentDay> CREATOR = new Creator<MeterPowerOnCurrentDay>() {
        @Override
        public MeterPowerOnCurrentDay createFromParcel(Parcel in) {
            return new MeterPowerOnCurrentDay(in);
        }

        @Override
        public MeterPowerOnCurrentDay[] newArray(int size) {
            return new MeterPowerOnCurrentDay[size];
        }
    };

    public String getCo2() {
        return co2;
    }

    public List<String> getConsumptionEnergy() {
        return consumptionEnergy;
    }

    public String getConsumptionMax() {
        return consumptionMax;
    }

    public List<String> getConsumptionPower() {
        return consumptionPower;
    }

    public String getConsumptionTotal() {
        return consumptionTotal;
    }

    public int getDuration() {
        return duration;
    }

    public List<String> getProductionEnergy() {
        return productionEnergy;
    }

    public String getProductionMax() {
        return productionMax;
    }

    public List<String> getProductionPower() {
        return productionPower;
    }

    public String getProductionTotal() {
        return productionTotal;
    }

    public List<Long> getTime() {
        return time;
    }

    public List<String> getUsageEnergy() {
        return usageEnergy;
    }

    public String getUsageMax() {
        return usageMax;
    }

    public List<String> getUsagePower() {
        return usagePower;
    }

    public String getUsageTotal() {
        return usageTotal;
    }

    public void setCo2(String co2) {
        this.co2 = co2;
    }

    public void setConsumptionEnergy(List<String> consumptionEnergy) {
        this.consumptionEnergy = consumptionEnergy;
    }

    public void setConsumptionMax(String consumptionMax) {
        this.consumptionMax = consumptionMax;
    }

    public void setConsumptionPower(List<String> consumptionPower) {
        this.consumptionPower = consumptionPower;
    }

    public void setConsumptionTotal(String consumptionTotal) {
        this.consumptionTotal = consumptionTotal;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setProductionEnergy(List<String> productionEnergy) {
        this.productionEnergy = productionEnergy;
    }

    public void setProductionMax(String productionMax) {
        this.productionMax = productionMax;
    }

    public void setProductionPower(List<String> productionPower) {
        this.productionPower = productionPower;
    }

    public void setProductionTotal(String productionTotal) {
        this.productionTotal = productionTotal;
    }

    public void setTime(List<Long> time) {
        this.time = time;
    }

    public void setUsageEnergy(List<String> usageEnergy) {
        this.usageEnergy = usageEnergy;
    }

    public void setUsageMax(String usageMax) {
        this.usageMax = usageMax;
    }

    public void setUsagePower(List<String> usagePower) {
        this.usagePower = usagePower;
    }

    public void setUsageTotal(String usageTotal) {
        this.usageTotal = usageTotal;
    }

    @Override
    public String toString() {
        // Prints fields in parcel order, not declaration order.
        return "MeterPowerOnCurrentDay{" +
                "consumptionMax='" + consumptionMax + '\'' +
                ", co2='" + co2 + '\'' +
                ", consumptionTotal='" + consumptionTotal + '\'' +
                ", usageTotal='" + usageTotal + '\'' +
                ", duration=" + duration +
                ", usageMax='" + usageMax + '\'' +
                ", productionTotal='" + productionTotal + '\'' +
                ", productionMax='" + productionMax + '\'' +
                ", consumptionPower=" + consumptionPower +
                ", productionEnergy=" + productionEnergy +
                ", productionPower=" + productionPower +
                ", consumptionEnergy=" + consumptionEnergy +
                ", usagePower=" + usagePower +
                ", usageEnergy=" + usageEnergy +
                ", time=" + time +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field change must be made here and at the same position in the Parcel constructor.
     * writeList tags each time value so that it reads back as a Long.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(consumptionMax);
        dest.writeString(co2);
        dest.writeString(consumptionTotal);
        dest.writeString(usageTotal);
        dest.writeInt(duration);
        dest.writeString(usageMax);
        dest.writeString(productionTotal);
        dest.writeString(productionMax);
        dest.writeStringList(consumptionPower);
        dest.writeStringList(productionEnergy);
        dest.writeStringList(productionPower);
        dest.writeStringList(consumptionEnergy);
        dest.writeStringList(usagePower);
        dest.writeStringList(usageEnergy);
        dest.writeList(time);
    }
}
