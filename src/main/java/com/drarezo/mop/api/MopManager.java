/*
 * A single shared facade that passes setup, lifecycle, login and report calls on to one MopCore,
 * which is built the first time init runs. init must run before getInstance, because getInstance
 * throws IllegalStateException while no instance exists. The check-lock-check in init means only
 * the first call creates the core, and later calls with a different host or key change nothing.
 * MopCore registers itself with the detector, so lifecycle events also reach it directly, not only
 * through this class.
 */
package com.drarezo.mop.api;

import android.support.annotation.NonNull;

import com.drarezo.lifecycle.BackgroundDetector;
import com.drarezo.mop.api.model.H5ActionMsg;
import com.drarezo.mop.internal.MopAppCallbacks;
import com.drarezo.mop.internal.MopCallbacks;
import com.drarezo.mop.internal.MopCore;

public class MopManager implements MopAppCallbacks, MopCallbacks {
    /**
     * volatile, so a thread that reads a non-null instance also sees its core field already
     * assigned.
     */
    private static volatile MopManager instance;
    private MopCore core;

    private MopManager() {
    }


    public static void init(@NonNull final BackgroundDetector detector, @NonNull String host, @NonNull String appKey) {
        if (instance == null) {
            synchronized (MopManager.class) {
                if (instance == null) {
                    MopManager manager = new MopManager();
                    manager.core = new MopCore(detector, host, appKey);
                    // Published only after core is set, so no caller can reach a manager whose
                    // core is null.
                    instance = manager;
                }
            }
        }
    }

    public static MopManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Must invoke init method before");
        }
        return instance;
    }

    @Override
    public void setup(MopFetcher fetcher) {
        // Uploading starts only after this call, and messages recorded before it stay stored until
        // then.
        core.setup(fetcher);
    }

    @Override
    public void onInstall() {
        core.onInstall();
    }

    @Override
    public void onAppStartup() {
        core.onAppStartup();
    }

    @Override
    public void onAppForeground(long lastTime) {
        core.onAppForeground(lastTime);
    }

    @Override
    public void onAppBackground(long foregroundTimeGap) {
        core.onAppBackground(foregroundTimeGap);
    }

    @Override
    public void onLogin() {
        core.onLogin();
    }

    @Override
    public void onLogout() {
        core.onLogout();
    }

    @Override
    public void onH5Report(@NonNull H5ActionMsg.H5ActionBuilder builder) {
        core.onH5Report(builder);
    }

    @Override
    public void onCustomReport(@NonNull String params) {
        core.onCustomReport(params);
    }
}
