/*
 * Holds a list of string-keyed maps plus two int values, off and status, with plain accessors; the
 * list stays null and the ints stay 0 until set.
 */
package com.lorsator.installertool.po;

import java.util.List;
import java.util.Map;

public class SystemStatus {
    private List<Map<String, String>> list;
    private int off;
    private int status;





    public List<Map<String, String>> getList() {
        return list;
    }

    public int getOff() {
        return off;
    }

    public int getStatus() {
        return status;
    }

    public void setList(List<Map<String, String>> list) {
        this.list = list;
    }

    public void setOff(int off) {
        this.off = off;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
