package com.drarezo.start.model;

/**
 * Answer of the sign-in calls: errcode "0" is success, data carries the payload.
 */
public class DataModel<T> {
    private String errcode;
    private T data;

    public String getErrcode() {
        return errcode;
    }

    public T getData() {
        return data;
    }
}
