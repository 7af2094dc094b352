/*
 * Records app lifecycle, login and report events as action messages. Each message is serialized to
 * JSON and cached in a dedicated "mop" key-value store, and the background job thread is then
 * woken to upload the cache. Lifecycle callbacks arrive because the constructor registers the
 * instance with the app context. setup supplies the fetcher for employee and device ids and starts
 * the upload thread, and messages added before setup are only stored until that thread runs. The
 * store is shared with MopJobThread through the synchronized getMmkv, while the default
 * preferences hold the recorded app version, the store version and the new-user flag.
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
import com.drarezo.lifecycle.McAppContext;
import com.drarezo.log.MLog;
import com.drarezo.mop.api.MopFetcher;
import com.drarezo.mop.api.model.AbsActionMsg;
import com.drarezo.mop.api.model.AppActionMsg;
import com.drarezo.mop.api.model.CustomActionMsg;
import com.drarezo.mop.api.model.H5ActionMsg;
import com.drarezo.util.DeviceUtils;
import com.drarezo.util.McPreferences;

import java.util.UUID;

public class MopImpl implements MopAppCallbacks, MopCallbacks, MopFetcher {

    private static final String KEY_MOP_VERSION = "mopVersion";

    /**
     * Posts wake-up messages to the upload thread's looper; it stays null until setup runs, so
     * addMsg then only caches.
     */
    Handler handler;

    private Context mContext;

    private MopJobThread mMopJobThread;
    PackageInfo mPackageInfo;

    /**
     * Opened lazily through getMmkv; the job thread reads and removes entries from the same
     * instance.
     */
    McPreferences mmkv;
    String host;
    Gson gson;

    /**
     * Supplies employee and device ids; onLogout clears it, so later messages get the "unknown"
     * employee id until setup is called again.
     */
    MopFetcher fetcher;
    private String appkey;

    public MopImpl(McAppContext context, String host, String appkey) {
        this.mContext = context.getApplicationContext();
        this.host = host;
        this.appkey = appkey;

        // Registering here is what makes this instance receive the install, foreground, background
        // and login callbacks.
        context.registerMcAppCallbacks(this);
        McPreferences.Companion.init(context.getApplicationContext());
        gson = new Gson();
    }

    /**
     * Synchronized because event callers and the job thread both call it, so the store is opened
     * only once. A recorded store version below 2, or none at all (read as 0), deletes the old
     * "mop" store before the new one is opened. 2 is then recorded, so later launches keep their
     * cached messages.
     */
    synchronized McPreferences getMmkv() {
        if (mmkv == null) {
            McPreferences mp = McPreferences.Companion.getDefault();

            if (mp.getInt(KEY_MOP_VERSION, 0) < 2) {
                //清除旧版本的mop统计缓存数据
                McPreferences.Companion.delete("mop");
                mp.putInt(KEY_MOP_VERSION, 2);
            }

            mmkv = McPreferences.Companion.newInstance("mop", 2, null);
        }
        return mmkv;
    }

    @Nullable
    private PackageInfo getPackageInfo() {
        // While the field is unset, each call does a fresh PackageManager lookup. It returns null
        // if the package can't be found, and appName and versionName then return null.
        PackageInfo packageInfo = this.mPackageInfo;
        if (packageInfo == null) {
            try {
                return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        } else {
            return packageInfo;
        }
    }

    private String appName() {
        if (getPackageInfo() != null)
            return getPackageInfo().applicationInfo.loadLabel(mContext.getPackageManager()).toString();
        return null;
    }

    private String versionName() {
        if (getPackageInfo() != null)
            return getPackageInfo().versionName;
        return null;
    }

    //序列化msg并缓存,通知上报线程
    private void addMsg(AbsActionMsg msg) {
        try {
            String msgJson = gson.toJson(msg);
            // The key is "mop" plus the current time in milliseconds and a random id, for example
            // "mop1234_" followed by the id.
            getMmkv().putString("mop" + System.currentTimeMillis() + "_" + UUID.randomUUID(), msgJson);
            // The empty message only wakes the job thread's looper; once it is handled, the queue
            // goes idle and MopJobThread.queueIdle uploads the cache.
            if (handler != null)
                handler.sendEmptyMessage(0);
        } catch (Exception ex) {
            // A failure to serialize or store the message is logged, and the event is dropped.
            MLog.e(ex);
        }
    }

    @Override
    public void setup(MopFetcher fetcher) {
        this.fetcher = fetcher;

        MopJobThread jobThread = this.mMopJobThread;
        // A thread is started only when none exists or its looper is gone, since getLooper returns
        // null after the thread has quit. getLooper blocks until the new looper is prepared, so
        // the handler is valid. Later calls only replace the fetcher.
        if (jobThread == null || jobThread.getLooper() == null) {
            this.mMopJobThread = new MopJobThread(this);
            this.mMopJobThread.start();
            this.handler = new Handler(this.mMopJobThread.getLooper());
        }
    }

    @Override
    public void onInstall() {
        if (getPackageInfo() == null || getMmkv() == null) {
            return;
        }
        // The "appVersion" key in the default preferences tells an install from an update. For
        // example, stored 5 with current version code 6 sends "update" and stores 6, while equal
        // codes send nothing.
        if (!McPreferences.Companion.getDefault().contains("appVersion")) {//未记录版本号,视为首次安装
            AppActionMsg msg = new AppActionMsg.Builder("install")
                    .withAppkey(appkey)
                    .withAppName(getPackageInfo().applicationInfo.loadLabel(mContext.getPackageManager()).toString())
                    .withAppVersion(getPackageInfo().versionName)
                    .withDeviceUuid(DeviceUtils.getAndroidID(mContext))
                    .withEmpId(fetchEmpId())
                    .build();
            addMsg(msg);
            //记录
            McPreferences.Companion.getDefault().putLong("appVersion", getLongVersionCode(getPackageInfo()));
        } else {
            if (getLongVersionCode(getPackageInfo()) != McPreferences.Companion.getDefault().getLong("appVersion", 0)) {
                //版本不一致,视为升级
                AppActionMsg msg = new AppActionMsg.Builder("update")
                        .withAppName(appName())
                        .withAppVersion(versionName())
                        .withAppkey(appkey)
                        .withDeviceUuid(DeviceUtils.getAndroidID(mContext))
                        .withEmpId(fetchEmpId())
                        .build();
                addMsg(msg);
                //记录
                McPreferences.Companion.getDefault().putLong("appVersion", getLongVersionCode(getPackageInfo()));
            }
        }
    }

    private long getLongVersionCode(@NonNull PackageInfo info) {
        // From Android P the long version code, which includes the major version, is used; earlier
        // releases only have the int versionCode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return info.getLongVersionCode();
        } else {
            return info.versionCode;
        }
    }

    @Override
    public void onAppStartup() {

    }

    @Override
    public void onAppForeground(long last) {
        // The foreground event is reported as "startup" and carries no duration, unlike the
        // background event.
        AppActionMsg msg = new AppActionMsg.Builder("startup")
                .withAppName(appName())
                .withAppVersion(versionName())
                .withAppkey(appkey)
                .withEmpId(fetchEmpId())
                .build();
        addMsg(msg);
    }

    @Override
    public void onAppBackground(long active) {
        AppActionMsg msg = new AppActionMsg.Builder("background")
                .withAppName(appName())
                .withAppVersion(versionName())
                .withAppkey(appkey)
                .withDuration(active)
                .withEmpId(fetchEmpId())
                .build();
        addMsg(msg);
    }

    @Override
    public void onLogin() {
        // The flag defaults to true, so only the first login recorded in the default preferences
        // reports a new user. It is cleared after that message is queued.
        boolean isNewUser = McPreferences.Companion.getDefault().getBoolean("isNewUser", true);
        AppActionMsg msg = new AppActionMsg.Builder("login")
                .withAppName(appName())
                .withAppVersion(versionName())
                .withAppkey(appkey)
                .withEmpId(fetchEmpId())
                .withNewUser(isNewUser)
                .build();
        addMsg(msg);
        if (isNewUser) {
            McPreferences.Companion.getDefault().putBoolean("isNewUser", false);
        }
    }

    @Override
    public void onLogout() {
        AppActionMsg msg = new AppActionMsg.Builder("logout")
                .withAppName(appName())
                .withAppVersion(versionName())
                .withAppkey(appkey)
                .withEmpId(fetchEmpId())
                .build();
        // The message is built before the fetcher is cleared, so the logout still carries the
        // employee id.
        addMsg(msg);
        fetcher = null;
    }

    @Override
    public void onH5Report(@NonNull H5ActionMsg.Builder builder) {
        // Fills the caller's builder with the app name, appkey and employee id before building.
        H5ActionMsg msg = builder.withAppName(appName())
                .withAppkey(appkey)
                .withEmpId(fetchEmpId())
                .build();
        addMsg(msg);
    }

    @Override
    public void onCustomReport(@NonNull String customActionMsgJson) {
        try {
            // The JSON is parsed into the builder type and then built; malformed JSON is caught
            // below, logged and not stored.
            CustomActionMsg msg = gson.fromJson(customActionMsgJson, CustomActionMsg.CustomActionBuilder.class).build();
            msg.setEmpId(fetchEmpId());
            msg.setAppkey(appkey);
            msg.setAppName(appName());
            addMsg(msg);
        } catch (Exception ex) {
            MLog.e(ex);
        }
    }

    @Nullable
    @Override
    public String fetchEmpId() {
        MopFetcher fetcher = this.fetcher;
        if (fetcher == null) {
            // "unknown" works as a marker: MopJobThread swaps it for a real employee id at upload
            // time if a fetcher can supply one by then.
            return "unknown";
        }
        return fetcher.fetchEmpId();
    }

    @Nullable
    @Override
    public String fetchDeviceId() {
        MopFetcher fetcher = this.fetcher;
        if (fetcher == null) {
            return null;
        }
        return fetcher.fetchDeviceId();
    }
}
