/*
 * Holds the sign-in answer: a secret key, an access token, the signed-in MapUserInfo and the role
 * names the user was granted.
 */
package com.branoro.map.sdk.rest.result;

import com.branoro.map.sdk.model.MapUserInfo;

import java.util.List;

/**
 * Answer of user/pwdlogin and user/autologin.
 */
public class PwdLogin {
    private String secretKey;
    private String accessToken;
    private MapUserInfo userInfo;
    private Privileges privileges;

    public String getSecretKey() {
        return secretKey;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public MapUserInfo getUserInfo() {
        return userInfo;
    }

    public Privileges getPrivileges() {
        return privileges;
    }

    /**
     * A nested object whose roles list stays null when the answer carries none.
     */
    public static class Privileges {
        private List<String> roles;

        public List<String> getRoles() {
            return roles;
        }
    }
}
