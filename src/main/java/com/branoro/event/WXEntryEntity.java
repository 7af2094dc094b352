package com.branoro.event;

/**
 * WeChat's sign-in answer: the auth code, and whether WeChat reports success.
 */
public class WXEntryEntity {
    private final String code;
    private final boolean result;

    public WXEntryEntity(String code, boolean result) {
        this.code = code;
        this.result = result;
    }

    public String getCode() {
        return code;
    }

    public boolean isResult() {
        return result;
    }
}
