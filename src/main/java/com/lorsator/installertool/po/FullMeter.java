/*
 * Holds an int flag, which defaults to 0, and a String-keyed LinkedHashMap of MeterInfo entries
 * that keeps insertion order. meter stays null until setMeter is called, and toString prints both
 * fields.
 */
package com.lorsator.installertool.po;

import java.util.LinkedHashMap;

public class FullMeter {
    private int flag = 0;
    private LinkedHashMap<String, MeterInfo> meter;

    public int getFlag() {
        return flag;
    }

    public LinkedHashMap<String, MeterInfo> getMeter() {
        return meter;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setMeter(LinkedHashMap<String, MeterInfo> meter) {
        this.meter = meter;
    }

    @Override
    public String toString() {
        return "FullMeter{" +
                "flag=" + flag +
                ", meter=" + meter +
                '}';
    }
}
