/*
 * The contract for fetcher setup, login, logout, and web-page and custom reports, implemented by
 * MopManager and by the MopCore it forwards to.
 */
package com.drarezo.mop.internal;

import android.support.annotation.NonNull;

import com.drarezo.mop.api.MopFetcher;
import com.drarezo.mop.api.model.H5ActionMsg;

public interface MopCallbacks {
    void setup(MopFetcher fetcher);

    void onLogin();

    void onLogout();

    void onH5Report(@NonNull H5ActionMsg.H5ActionBuilder actionBuilder);

    void onCustomReport(@NonNull String params);
}
