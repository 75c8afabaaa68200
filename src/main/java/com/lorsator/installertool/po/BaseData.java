/*
 * Gson target for a reply envelope; code stays 0 when the reply has no code field.
 */
package com.lorsator.installertool.po;

/** The cloud's reply envelope: {"code": 1, "data": ...}. */
public class BaseData<T> {
    private int code;
    private T data;

    public BaseData() {
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
