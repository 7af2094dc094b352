package com.drarezo.http.error;

/**
 * A server error: the Result code and its message.
 */
public class McHttpException extends Exception {

    private final int errorCode;

    public McHttpException(int code, String msg) {
        super(msg);
        this.errorCode = code;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
