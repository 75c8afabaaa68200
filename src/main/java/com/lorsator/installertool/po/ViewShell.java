/*
 * Holds two text values, rsd2 and detail, with getters, setters and a toString that prints both on
 * one line.
 */
package com.lorsator.installertool.po;

public class ViewShell {
    private String rsd2;
    private String detail;

    public String getDetail() {
        return detail;
    }

    public String getRsd2() {
        return rsd2;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setRsd2(String rsd2) {
        this.rsd2 = rsd2;
    }

    /**
     * Both values are quoted, so a null detail prints as detail='null'.
     */
    @Override
    public String toString() {
        return "ViewShell{" +
                "rsd2='" + rsd2 + '\'' +
                ", detail='" + detail + '\'' +
                '}';
    }
}
