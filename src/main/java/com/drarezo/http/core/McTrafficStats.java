/*
 * Keeps running totals of this app's mobile and WiFi traffic in SharedPreferences. On activity
 * stops it reads the app uid's untagged byte counts from the kernel's qtaguid stats file, sorting
 * rows by interface prefix. Each stored total is the last reading plus an offset: when a new
 * reading is lower than the stored one, the counter is taken to have restarted and the old reading
 * is moved into the offset. getAppBytes reads those totals back without touching the stats file.
 */
package com.drarezo.http.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Bundle;
import android.support.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 应用流量统计,分别记录本应用的移动网络和WiFi流量
 */
public final class McTrafficStats implements Application.ActivityLifecycleCallbacks {

    private static final String PREF_NAME = "mc_traffic";
    private static final String PREF_KEY_MOBILE_BYTES = "mobile";
    private static final String PREF_KEY_WIFI_BYTES = "wifi";
    private static final String PREF_KEY_MOBILE_BYTES_OFFSET = "mobileOffset";
    private static final String PREF_KEY_WIFI_BYTES_OFFSET = "wifiOffset";

    /**
     * Set by any activity creation and cleared by the next stop, so the first stop after a
     * creation skips saving.
     */
    private AtomicBoolean activityCreated = new AtomicBoolean();

    /**
     * Must be called with the Application before any activity is created, or creations before the
     * call are not seen.
     */
    public static void register(Application context) {
        context.registerActivityLifecycleCallbacks(new McTrafficStats());
    }

    /**
     * 获取应用使用的流量
     *
     * @param context 应用上下文环境
     * @return long[2] 其中long[0]为移动网络的总字节数;long[1]为WiFi的总字节数
     */
    public static long[] getAppBytes(@NonNull Context context) {
        // Index 0 is mobile and index 1 is WiFi; before any save both are 0.
        long[] bytes = new long[2];
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        bytes[0] = preferences.getLong(PREF_KEY_MOBILE_BYTES, 0) + preferences.getLong(PREF_KEY_MOBILE_BYTES_OFFSET, 0);
        bytes[1] = preferences.getLong(PREF_KEY_WIFI_BYTES, 0) + preferences.getLong(PREF_KEY_WIFI_BYTES_OFFSET, 0);
        return bytes;
    }

    /**
     * TrafficStats reports UNSUPPORTED (-1) for counts it cannot read, so a negative sum is
     * clamped to 0.
     */
    private long getBytesWithUid(int uid) {
        long rx = TrafficStats.getUidRxBytes(uid);
        long tx = TrafficStats.getUidTxBytes(uid);
        long result = rx + tx;
        return result > 0 ? result : 0;
    }

    private long getLocalBytes(Context context) {
        int uid = context.getApplicationInfo().uid;
        return getBytesWithUid(uid);
    }

    /**
     * Returns 0 when the stats file is absent or unreadable. save then treats any stored nonzero
     * reading as a counter restart.
     */
    private long getLocalBytesWithNet(Context context) {
        int uid = context.getApplicationInfo().uid;
        long rxNetBytes = 0L;
        long txNetBytes = 0L;

        File file = new File("/proc/net/xt_qtaguid/stats");
        if (!file.exists()) {
            return 0;
        }

        List<String> lines = readFile2List(file, "utf-8");
        if (lines != null) {
            for (String line : lines) {
                // After a split on single spaces, column 1 is the interface, 2 the tag, 3 the uid, 5
                // rx bytes and 7 tx bytes. Only untagged (0x0) rows are counted, as tagged rows
                // repeat part of them. The header line fails parseInt and is skipped by the catch
                // below.
                String[] params = line.split(" ");

                try {
                    int lineUid = Integer.parseInt(params[3]);
                    if (uid == lineUid && "0x0".equals(params[2])) {
                        long rx_bytes = Long.parseLong(params[5]);
                        long tx_bytes = Long.parseLong(params[7]);
                        // Only interfaces starting with rmnet or ccmni count as mobile data.
                        if (params[1].startsWith("rmnet") || params[1].startsWith("ccmni")) {
                            rxNetBytes += rx_bytes;
                            txNetBytes += tx_bytes;
                        }
                    }
                } catch (NumberFormatException e) {
                }
            }
        }
        long result = rxNetBytes + txNetBytes;
        return result > 0 ? result : 0;
    }

    private long getLocalBytesWithWlan(Context context) {
        int uid = context.getApplicationInfo().uid;
        long rxWlan = 0L;
        long txWlan = 0L;

        File file = new File("/proc/net/xt_qtaguid/stats");
        if (!file.exists()) {
            return 0;
        }

        List<String> lines = readFile2List(file, "utf-8");
        if (lines != null) {
            for (String line : lines) {
                String[] params = line.split(" ");

                try {
                    int lineUid = Integer.parseInt(params[3]);
                    if (uid == lineUid && "0x0".equals(params[2])) {
                        long rx_bytes = Long.parseLong(params[5]);
                        long tx_bytes = Long.parseLong(params[7]);
                        // Only interfaces starting with wlan count as WiFi; the row filtering
                        // matches getLocalBytesWithNet.
                        if (params[1].startsWith("wlan")) {
                            rxWlan += rx_bytes;
                            txWlan += tx_bytes;
                        }
                    }
                } catch (NumberFormatException e) {
                }
            }
        }
        long result = rxWlan + txWlan;
        return result > 0 ? result : 0;
    }

    private long getTotalBytes() {
        long rx = TrafficStats.getTotalRxBytes();
        long tx = TrafficStats.getTotalTxBytes();
        long result = rx + tx;
        return result > 0 ? result : 0;
    }

    private long getMobileBytes() {
        long rx = TrafficStats.getMobileRxBytes();
        long tx = TrafficStats.getMobileTxBytes();
        long result = rx + tx;
        return result > 0 ? result : 0;
    }


    /**
     * Returns null for a null file or on an IOException, and otherwise every line of the file. A
     * blank or null charset falls back to FileReader's default charset.
     */
    private List<String> readFile2List(File file, String charset) {
        if (file == null) return null;
        List<String> list = null;
        BufferedReader reader = null;
        try {
            int line = 1;
            list = new ArrayList<>();
            if (charset == null || charset.trim().length() == 0) {
                reader = new BufferedReader(new FileReader(file));
            } else {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
            }
            String lineStr;
            while ((lineStr = reader.readLine()) != null) {
                // The counter starts at 1, so this check keeps every line, including the header.
                if (line >= 0) {
                    list.add(lineStr);
                }
                line++;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Synchronous variant of save().
     */
    void saveForTest(@NonNull Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        long mobile = preferences.getLong(PREF_KEY_MOBILE_BYTES, 0);
        long wifi = preferences.getLong(PREF_KEY_WIFI_BYTES, 0);

        long currentMobile = getLocalBytesWithNet(context);
        long currentWifi = getLocalBytesWithWlan(context);

        long mOffset = preferences.getLong(PREF_KEY_MOBILE_BYTES_OFFSET, 0);
        long wOffset = preferences.getLong(PREF_KEY_WIFI_BYTES_OFFSET, 0);
        // Example: stored 500, current 120 means the counter restarted, so the offset grows by 500
        // and the total becomes 120 + offset.
        if (mobile > currentMobile) {
            mOffset += mobile;
        }
        if (wifi > currentWifi) {
            wOffset += wifi;
        }

        mobile = currentMobile;
        wifi = currentWifi;
        preferences.edit()
                .putLong(PREF_KEY_MOBILE_BYTES, mobile)
                .putLong(PREF_KEY_WIFI_BYTES, wifi)
                .putLong(PREF_KEY_MOBILE_BYTES_OFFSET, mOffset)
                .putLong(PREF_KEY_WIFI_BYTES_OFFSET, wOffset)
                .apply();
    }

    /**
     * Runs on the io scheduler, so the caller is not blocked by file reads. Any error becomes
     * false and is dropped, which leaves the stored values as they were.
     */
    void save(@NonNull final Context context) {
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                long mobile = preferences.getLong(PREF_KEY_MOBILE_BYTES, 0);
                long wifi = preferences.getLong(PREF_KEY_WIFI_BYTES, 0);

                long currentMobile = getLocalBytesWithNet(context);
                long currentWifi = getLocalBytesWithWlan(context);

                long mOffset = preferences.getLong(PREF_KEY_MOBILE_BYTES_OFFSET, 0);
                long wOffset = preferences.getLong(PREF_KEY_WIFI_BYTES_OFFSET, 0);
                if (mobile > currentMobile) {
                    mOffset += mobile;
                }
                if (wifi > currentWifi) {
                    wOffset += wifi;
                }

                mobile = currentMobile;
                wifi = currentWifi;
                // apply writes in the background, so a getAppBytes call right after may still see
                // the old values through the same preferences object only once the in-memory edit
                // lands.
                preferences.edit()
                        .putLong(PREF_KEY_MOBILE_BYTES, mobile)
                        .putLong(PREF_KEY_WIFI_BYTES, wifi)
                        .putLong(PREF_KEY_MOBILE_BYTES_OFFSET, mOffset)
                        .putLong(PREF_KEY_WIFI_BYTES_OFFSET, wOffset)
                        .apply();
                return true;
            }
        }).subscribeOn(Schedulers.io()).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        }).onErrorReturnItem(false).subscribe();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        activityCreated.set(true);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    /**
     * Example: A created sets the flag, and A stopped clears it without saving. A later stop with
     * no creation in between saves.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        if (!activityCreated.getAndSet(false)) {
            save(activity.getApplicationContext());
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
