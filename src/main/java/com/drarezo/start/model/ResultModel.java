package com.drarezo.start.model;

/**
 * Answer of the code-sending and token calls: errcode "0" is success.
 */
public class ResultModel<T> {
    private String errcode;
    private T data;

    public String getErrcode() {
        return errcode;
    }

    public T getData() {
        return data;
    }
}
