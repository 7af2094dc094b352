package com.drarezo.http.error;

/**
 * The server reports an expired access token (codes in ErrorHandler.EXPIRE_CODE).
 */
public class AccessTokenExpiredException extends McHttpException {

    public AccessTokenExpiredException(int code, String msg) {
        super(code, msg);
    }
}
