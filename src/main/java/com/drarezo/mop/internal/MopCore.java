/*
 * Turns app events into stored messages and starts their upload. Each event handler builds a
 * message with the app name, version, key and the employee id from the fetcher. saveMsg then
 * writes the message's Gson json into the "mop" preferences under a unique key and wakes the
 * uploader's handler. setup starts the MsgUploader thread, which drains the store whenever its
 * queue goes idle, so before setup messages only accumulate. The default preferences hold the
 * store format version, the last seen version code and the new-user flag.
 */
package com.drarezo.mop.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.drarezo.lifecycle.BackgroundDetector;
import com.drarezo.log.MLog;
import com.drarezo.mop.api.MopFetcher;
import com.drarezo.mop.api.model.AbsActionMsg;
import com.drarezo.mop.api.model.AppActionMsg;
import com.drarezo.mop.api.model.CustomActionMsg;
import com.drarezo.mop.api.model.H5ActionMsg;
import com.drarezo.util.DeviceUtil;
import com.drarezo.util.McPreferences;

import java.util.UUID;

public class MopCore implements MopFetcher, MopAppCallbacks, MopCallbacks {

    private static final String KEY_MOP_VERSION = "mopVersion";
    McPreferences preferences;
    private MsgUploader msgThread;
    private Context mContext;
    PackageInfo packageInfo;
    /**
     * Null before setup and after logout. While it is null, employee ids read "unknown" and device
     * ids read null.
     */
    MopFetcher fetcher;
    Gson gson;
    /**
     * Read by MsgUploader to build its HTTP client.
     */
    String host;
    private String appKey;
    /**
     * Bound to the uploader's looper. Sending it any message makes the queue run and then go idle
     * again, which triggers another upload pass.
     */
    Handler handler;

    /**
     * Initializes McPreferences before any getPreferences call can happen, and registers this
     * object so lifecycle events reach it directly.
     */
    public MopCore(BackgroundDetector detector, String host, String appKey) {
        this.mContext = detector.getApplicationContext();
        this.host = host;
        this.appKey = appKey;
        detector.registerMcAppCallbacks(this);
        McPreferences.Companion.init(detector.getApplicationContext());
        gson = new Gson();
    }

    // Message store; dropped once when the stored format version is older than 2
    synchronized McPreferences getPreferences() {
        if (preferences == null) {
            McPreferences defaultPreferences = McPreferences.Companion.getDefault();
            // For example, a first run reads 0, so the old "mop" store is deleted and 2 is
            // written. Later runs read 2 and keep the store.
            if (defaultPreferences.getInt(KEY_MOP_VERSION, 0) < 2) {
                McPreferences.Companion.delete("mop");
                defaultPreferences.putInt(KEY_MOP_VERSION, 2);
            }
            preferences = McPreferences.Companion.open("mop", 2, null);
        }
        return preferences;
    }

    @Nullable
    private PackageInfo getPackageInfo() {
        if (packageInfo == null) {
            try {
                // Gives null if the package manager can't find this app's own package, and callers
                // check for that.
                return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return packageInfo;
    }

    private String getAppName() {
        if (getPackageInfo() != null) {
            return getPackageInfo().applicationInfo.loadLabel(mContext.getPackageManager()).toString();
        }
        return null;
    }

    private String getAppVersion() {
        if (getPackageInfo() != null) {
            return getPackageInfo().versionName;
        }
        return null;
    }

    /**
     * Any failure while serializing or storing is logged, and that message is lost.
     */
    private void saveMsg(AbsActionMsg msg) {
        try {
            String json = gson.toJson(msg);
            // The key is "mop" plus the current millis and a random id. The stored json includes the
            // topic.
            getPreferences().putString("mop" + System.currentTimeMillis() + "_" + UUID.randomUUID(), json);
            // The handler is null before setup. The message still stays in storage and goes out
            // once the uploader runs.
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    @Override
    public void setup(MopFetcher fetcher) {
        this.fetcher = fetcher;
        // Starts the uploader once. A thread whose getLooper returns null because it is no longer
        // alive gets replaced.
        if (msgThread == null || msgThread.getLooper() == null) {
            msgThread = new MsgUploader(this);
            msgThread.start();
            // getLooper blocks until the new thread has prepared its looper, so the handler is
            // always bound to a live queue.
            handler = new Handler(msgThread.getLooper());
        }
    }

    @Override
    public void onInstall() {
        // Compares the installed version code with the one stored. For example, a first run with
        // no "appVersion" key stores an install event and code 42. A later run with 42 stores
        // nothing. After an upgrade to 43, it stores an update event and 43.
        if (getPackageInfo() != null && getPreferences() != null) {
            String KEY_APP_VERSION = "appVersion";
            if (!McPreferences.Companion.getDefault().contains(KEY_APP_VERSION)) {

                saveMsg(new AppActionMsg.AppActionBuilder(AppActionMsg.ACTION_INSTALL).setAppKey(appKey).setAppName(getPackageInfo().applicationInfo.loadLabel(mContext.getPackageManager()).toString())
                        .setAppVersion(getPackageInfo().versionName).setDeviceImei(DeviceUtil.getDeviceImei(mContext)).setEmpId(fetchEmpId()).build());
                McPreferences.Companion.getDefault().putLong(KEY_APP_VERSION, getLongVersionCode(getPackageInfo()));
            } else {
                if (getLongVersionCode(getPackageInfo()) != McPreferences.Companion.getDefault().getLong(KEY_APP_VERSION, 0)) {
                    saveMsg(new AppActionMsg.AppActionBuilder(AppActionMsg.ACTION_UPDATE)
                            .setAppName(getAppName()).setAppVersion(getAppVersion()).setAppKey(appKey).setDeviceImei(DeviceUtil.getDeviceImei(mContext))
                            .setEmpId(fetchEmpId()).build());
                    McPreferences.Companion.getDefault().putLong(KEY_APP_VERSION, getLongVersionCode(getPackageInfo()));
                }
            }
        }
    }

    private long getLongVersionCode(@NonNull PackageInfo packageInfo) {
        // From API 28 the long version code is used, which includes the major version. Older
        // systems use the int versionCode.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() :
                packageInfo.versionCode;
    }

    @Override
    public void onAppStartup() {

    }

    @Override
    public void onAppForeground(long lastTime) {
        // Each switch to the foreground is stored as a startup event.
        saveMsg(new AppActionMsg.AppActionBuilder(AppActionMsg.ACTION_STARTUP).setAppName(getAppName()).setAppVersion(getAppVersion()).setAppKey(appKey)
                .setEmpId(fetchEmpId()).build());
    }

    @Override
    public void onAppBackground(long foregroundTimeGap) {
        // The time gap given by the lifecycle detector becomes the message's duration.
        saveMsg(new AppActionMsg.AppActionBuilder(AppActionMsg.ACTION_BACKGROUND).setAppName(getAppName()).setAppVersion(getAppVersion()).
                setAppKey(appKey).setDuration(foregroundTimeGap).setEmpId(fetchEmpId()).build());
    }

    @Override
    public void onLogin() {
        String KEY_NEW_USER = "isNewUser";
        // The flag defaults to true, so the first login on a device reports a new user and then
        // clears the flag. Every later login reports false.
        boolean newUser = McPreferences.Companion.getDefault().getBoolean(KEY_NEW_USER, true);
        saveMsg(new AppActionMsg.AppActionBuilder(AppActionMsg.ACTION_LOGIN).setAppName(getAppName()).setAppVersion(getAppVersion())
                .setAppKey(appKey).setEmpId(fetchEmpId()).setNewUser(newUser).build());
        if (newUser) {
            McPreferences.Companion.getDefault().putBoolean(KEY_NEW_USER, false);
        }
    }

    @Override
    public void onLogout() {
        saveMsg(new AppActionMsg.AppActionBuilder(AppActionMsg.ACTION_LOGOUT).setAppName(getAppName()).setAppVersion(getAppVersion())
                .setAppKey(appKey).setEmpId(fetchEmpId()).build());
        // Cleared only after the logout message is built, so that message still carries the
        // employee id. Messages stored after it get "unknown".
        this.fetcher = null;
    }

    @Override
    public void onH5Report(@NonNull H5ActionMsg.H5ActionBuilder actionBuilder) {
        // Overwrites any app name, app key or employee id the caller set on the builder.
        saveMsg(actionBuilder.setAppName(getAppName()).setAppKey(appKey).setEmpId(fetchEmpId()).build());
    }

    @Override
    public void onCustomReport(@NonNull String params) {
        try {
            // Malformed json throws inside the try, gets logged, and stores nothing.
            CustomActionMsg msg = gson.fromJson(params, CustomActionMsg.CustomActionBuilder.class).build();
            msg.setEmpId(fetchEmpId());
            msg.setAppkey(appKey);

            msg.setAppName(getAppName());
            saveMsg(msg);
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    @Override
    @Nullable
    public String fetchEmpId() {
        // "unknown" works as a marker. At upload, MsgUploader replaces it with the real id if a
        // fetcher can supply one by then.
        return fetcher == null ? "unknown" : fetcher.fetchEmpId();
    }

    @Override
    @Nullable
    public String fetchDeviceId() {
        return fetcher == null ? null : fetcher.fetchDeviceId();
    }

}
