/*
 * Bean for one summary row holding a time, a detail text, a power value and an energy value, all
 * as strings exactly as given to the setters. toString prints the detail, power and time.
 */
package com.lorsator.installertool.po;

public class ComponentSummary {
    private String time;
    private String detail;
    private String power;
    private String energy;

    public String getDetail() {
        return detail;
    }

    public String getEnergy() {
        return energy;
    }

    public String getPower() {
        return power;
    }

    public String getTime() {
        return time;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setEnergy(String energy) {
        this.energy = energy;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Each printed field is wrapped in quotes, so an unset one appears as 'null'.
     */
    @Override
    public String toString() {
        return "ComponentSummary{" +
                "detail='" + detail + '\'' +
                ", power='" + power + '\'' +
                ", time='" + time + '\'' +
                '}';
    }
}
