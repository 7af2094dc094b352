/*
 * Reads feature-access flags from boolean resources in the app's own resources. It can also show
 * or hide a view to match one of these flags, and its three zone and wallet checks return false.
 */
package com.branoro.bean;

import android.view.View;

import com.branoro.commonui.CommonApplication;

public class UserAppAccess {
    private UserAppAccess() {
    }

    /**
     * 从本地R.bool取值
     */
    public static boolean getLocalAccessBool(int resId) {
        return CommonApplication.getApp().getResources().getBoolean(resId);
    }

    /**
     * 按本地R.bool的值控制View显示或GONE，并返回该值
     */
    public static boolean setLocalAccessBool(int resId, View view) {
        boolean access = CommonApplication.getApp().getResources().getBoolean(resId);
        if (access) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        return access;
    }

    public static boolean hasTeamZoneAccess() {
        return false;
    }


    public static boolean hasEmployeeZoneAccess() {
        return false;
    }

    public static boolean hasWalletAccess() {
        return false;
    }


}
