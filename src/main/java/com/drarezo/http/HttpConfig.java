/*
 * Holds one process-wide access token in a static field that callers set and read.
 */
package com.drarezo.http;

/**
 * Desc 配置
 */

public class HttpConfig {
    private static String accessToken;

    public static String getAccessToken() {
        return accessToken;
    }

    public static void setAccessToken(String accessToken) {
        HttpConfig.accessToken = accessToken;
    }
}
