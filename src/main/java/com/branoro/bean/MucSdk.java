/*
 * Provides the current user id through a static call, and returns an empty string.
 */
package com.branoro.bean;

public class MucSdk {
    public static String uid(){
        return "";
    }
}
