/*
 * Turns the key-value Bundle returned by an authorization step into a serializable object, paired
 * with the integer result code the caller passes in alongside it. Four known string keys are
 * copied into fields and any other key in the Bundle is ignored.
 */
package com.branoro.model;

import android.os.Bundle;

import java.io.Serializable;

/**
 * 支付宝授权结果
 */

public class AliPayAuthResult implements Serializable {
    private String result_code;
    private String scope;
    private String state;
    private String auth_code;
    private int resultCode;


    /**
     * A null Bundle throws on keySet; a key that is absent leaves its field null, and a present
     * key whose value is not a String throws ClassCastException at the cast.
     */
    public AliPayAuthResult(Bundle data, int resultCode) {
        for (String key : data.keySet()) {
            // Switching on the string key matches only exact names: a Bundle holding result_code
            // and an extra key sets result_code and skips the extra one.
            switch (key) {
                case "result_code":
                    setResult_code((String) data.get(key));
                    break;
                case "scope":
                    setScope((String) data.get(key));
                    break;
                case "state":
                    setState((String) data.get(key));
                    break;
                case "auth_code":
                    setAuth_code((String) data.get(key));
                    break;
            }
        }
        // Separate from the string result_code read from the Bundle; this int comes only from the
        // constructor argument or setResultCode.
        this.resultCode=resultCode;
    }

    public String getResult_code() {
        return result_code;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getAuth_code() {
        return auth_code;
    }

    public void setAuth_code(String auth_code) {
        this.auth_code = auth_code;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
