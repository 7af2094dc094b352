package com.drarezo.start.model;

/**
 * Sign-in result: isNew "1" for an account that has no phone number or e-mail yet, and the
 * session key the mini-program gets.
 */
public class AccessTokenModel {
    private String isNew;
    private String session_key;

    public String getIsNew() {
        return isNew;
    }

    public String getSession_key() {
        return session_key;
    }
}
