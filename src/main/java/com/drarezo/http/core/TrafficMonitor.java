/*
 * Tracks how many bytes this app's uid has sent and received over mobile and Wi-Fi, and keeps the
 * totals in SharedPreferences so they carry across reboots. register installs an instance as an
 * activity lifecycle listener. On some activity stops it calls recordTrafficAsync, which reads
 * per-interface counters from the kernel's qtaguid stats file, stores the latest readings and
 * raises the stored offsets whenever a reading drops. getSavedTraffic adds each stored reading to
 * its offset. Both recording methods and getSavedTraffic share one preference file and its four
 * keys.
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
 * App流量监控
 */

public final class TrafficMonitor implements Application.ActivityLifecycleCallbacks {
    /**
     * The reading keys hold the last raw counters; the offset keys hold the sum of readings lost
     * to earlier counter resets.
     */
    private static final String PREF_NAME = "mc_traffic";
    private static final String MOBILE_KEY = "mobile";
    private static final String WIFI_KEY = "wifi";
    private static final String MOBILE_OFFSET_KEY = "mobileOffset";
    private static final String WIFI_OFFSET_KEY = "wifiOffset";

    /**
     * Set by any activity creation and cleared by the next stop; see onActivityStopped.
     */
    private AtomicBoolean activityCreated = new AtomicBoolean();

    /**
     * Each call registers a new instance, so registering twice means two recordings on each
     * qualifying stop.
     */
    public static void register(Application application){
        application.registerActivityLifecycleCallbacks(new TrafficMonitor());
    }

    /**
     * 获取保存的流量
     * @return 移动流量、WIFI流量
     */
    public static long[] getSavedTraffic(@NonNull Context context) {
        // Index 0 is mobile and index 1 is Wi-Fi; both are 0 before anything has been recorded.
        long [] traffic = new long[2];
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        traffic[0] =  preferences.getLong(MOBILE_KEY, 0) + preferences.getLong(MOBILE_OFFSET_KEY, 0);
        traffic[1] =  preferences.getLong(WIFI_KEY, 0) + preferences.getLong(WIFI_OFFSET_KEY, 0);
        return traffic;
    }

    /**
     * TrafficStats reports UNSUPPORTED (-1) when counters are unavailable, so any sum at or below
     * 0 is clamped to 0.
     */
    private long getUidTraffic(int uid) {
        long trafficBytes = TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid);
        return trafficBytes <= 0 ? 0 : trafficBytes;
    }

    private long getAppTraffic(Context context) {
        return getUidTraffic(context.getApplicationInfo().uid);
    }

    /**
     * Adds the rx and tx bytes of the app's untagged rows on interfaces starting with rmnet or
     * ccmni. Returns 0 when the stats file is missing, cannot be read or has no matching row.
     */
    private long getMobileQtaguidBytes(Context context) {
        int uid = context.getApplicationInfo().uid;
        File file = new File("/proc/net/xt_qtaguid/stats");
        if (!file.exists()) {
            return 0;
        }

        long mobileUpload = 0;
        long mobileDownload = 0;

        List<String> lines = readLines(file, "utf-8");
        //   0     1     2    3    4          5     6    7     8
        //数据idx iface acct_tag_hex uid_tag_int cnt_set rx_bytes rx_packets tx_bytes tx_packets
        //      10    2  0xff 10105   0            44        1 0             0      0           0
        //20     wlan0 0x0 10034 0     101798           462 3967866         3108  14187904        752
        if (lines != null) {
            for (String line : lines) {
                // Fields 2, 3, 5 and 7 are tag, uid, rx_bytes and tx_bytes. Only the untagged (0x0)
                // rows are counted, as tagged rows repeat part of them. The header line fails the
                // uid parse and is skipped by the catch.
                String[] columns = line.split(" ");
                // Splitting on a single space relies on the fields being separated by exactly one
                // space, so that the column indexes line up with the layout shown above.
                try {
                    int trafficUid = Integer.parseInt(columns[3]);
                    if (uid == trafficUid && "0x0".equals(columns[2])) {
                        long downloadBytes = Long.parseLong(columns[5]);
                        long uploadBytes = Long.parseLong(columns[7]);
                        // Example: a row with iface rmnet0, tag 0x0, this uid, rx 100 and tx 50
                        // adds 150 to the result; a wlan0 row is skipped here and counted by
                        // getWifiQtaguidBytes instead.
                        if (columns[1].startsWith("rmnet") || columns[1].startsWith("ccmni")) {
                            mobileDownload += downloadBytes;
                            mobileUpload += uploadBytes;
                        }
                    }
                } catch (NumberFormatException e) {
                    // ignore
                }
            }
        }
        long uploadDownloadBytes = mobileUpload + mobileDownload;
        return uploadDownloadBytes > 0 ? uploadDownloadBytes : 0;
    }

    /**
     * Same parse as getMobileQtaguidBytes, but it counts only rows whose interface name starts
     * with wlan.
     */
    private long getWifiQtaguidBytes(Context context) {
        int uid = context.getApplicationInfo().uid;
        File file = new File("/proc/net/xt_qtaguid/stats");
        if (!file.exists()) {
            return 0;
        }

        long wifiUpload = 0;
        long wifiDownload = 0;

        List<String> lines = readLines(file, "utf-8");
        //   0     1     2    3    4          5     6    7     8
        //数据idx iface acct_tag_hex uid_tag_int cnt_set rx_bytes rx_packets tx_bytes tx_packets
        //      10    2  0xff 10105   0            44        1 0             0      0           0
        //20     wlan0 0x0 10034 0     101798           462 3967866         3108  14187904        752
        if (lines != null) {
            for (String line : lines) {
                String[] columns = line.split(" ");
                try {
                    int trafficUid = Integer.parseInt(columns[3]);
                    if (uid == trafficUid && "0x0".equals(columns[2])) {
                        long downloadBytes = Long.parseLong(columns[5]);
                        long uploadBytes = Long.parseLong(columns[7]);
                        if (columns[1].startsWith("wlan")) {
                            wifiDownload += downloadBytes;
                            wifiUpload += uploadBytes;
                        }
                    }
                } catch (NumberFormatException e) {
                    // ignore
                }
            }
        }
        long uploadDownloadBytes = wifiUpload + wifiDownload;
        return uploadDownloadBytes > 0 ? uploadDownloadBytes : 0;
    }

    /**
     * Device-wide totals across all interfaces, clamped to 0 the same way as getUidTraffic.
     */
    private long getTotalBytes() {
        long trafficBytes = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
        return trafficBytes <= 0 ? 0 : trafficBytes;
    }

    /**
     * Device-wide mobile totals, clamped to 0 the same way.
     */
    private long getMobileBytes() {
        long trafficBytes = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
        return trafficBytes <= 0 ? 0 : trafficBytes;
    }

    /**
     * Returns every line of the file, or null on any IOException, including an unsupported charset
     * name or a missing file. A null or blank charset falls back to FileReader and the platform
     * default charset.
     */
    private List<String> readLines(File file, String charsetName) {
        if (file == null) {
            return null;
        } else {
            BufferedReader reader = null;
            try {
                List<String> lines = new ArrayList<>();
                int line = 1;
                if (charsetName != null && charsetName.trim().length() != 0) {
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charsetName));
                } else {
                    reader = new BufferedReader(new FileReader(file));
                }

                String tempString;
                while ((tempString = reader.readLine()) != null) {
                    if (line >= 0) {
                        lines.add(tempString);
                    }

                    ++line;
                }
                return lines;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                // The close runs whether or not reading succeeded; a close failure is only printed
                // and does not change what is returned.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * Synchronous variant. On a counter drop the pre-reset reading is added to the stored offset.
     */
    void recordTraffic(@NonNull Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        long oldMobileTraffic = sharedPreferences.getLong(MOBILE_KEY, 0);
        long oldWifiTraffic = sharedPreferences.getLong(WIFI_KEY, 0);

        long curMobileTraffic = getMobileQtaguidBytes(context);
        long curWifiTraffic = getWifiQtaguidBytes(context);

        // Example: with a stored mobile reading of 500, a current reading of 200 and an offset of
        // 0, the offset becomes 500 and 200 is stored, so getSavedTraffic reports 700.
        long originMobileOffset = sharedPreferences.getLong(MOBILE_OFFSET_KEY, 0);
        long originWiFiOffset = sharedPreferences.getLong(WIFI_OFFSET_KEY, 0);

        // 跨开机情况
        long mobileOffset = oldMobileTraffic <= curMobileTraffic ? originMobileOffset : originMobileOffset + oldMobileTraffic;
        // A current reading below the stored one means the kernel counters restarted, e.g. after a
        // reboot, so the old reading is added to the offset. Equal readings count as no reset.
        long wifiOffset = oldWifiTraffic > curWifiTraffic ? originWiFiOffset + oldWifiTraffic : originWiFiOffset;
        // All four values go into one editor and are applied together; apply writes them to disk
        // in the background.
        sharedPreferences.edit().putLong(MOBILE_KEY, curMobileTraffic)
                .putLong(WIFI_KEY, curWifiTraffic)
                .putLong(MOBILE_OFFSET_KEY, mobileOffset)
                .putLong(WIFI_OFFSET_KEY, wifiOffset)
                .apply();
    }

    /**
     * Does the same steps as recordTraffic inside a callable on the io scheduler, so the file read
     * stays off the caller's thread. Any exception becomes a false item and is dropped. The
     * subscription is not kept, so it cannot be cancelled.
     */
    void recordTrafficAsync(@NonNull final Context context) {
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                long oldMobileTraffic = sharedPreferences.getLong(MOBILE_KEY, 0);
                long oldWifiTraffic = sharedPreferences.getLong(WIFI_KEY, 0);

                long curMobileTraffic = getMobileQtaguidBytes(context);
                long curWifiTraffic = getWifiQtaguidBytes(context);

                long originMobileOffset = sharedPreferences.getLong(MOBILE_OFFSET_KEY, 0);
                long originWiFiOffset = sharedPreferences.getLong(WIFI_OFFSET_KEY, 0);

                // 跨开机情况
                long mobileOffset = oldMobileTraffic <= curMobileTraffic ? originMobileOffset : originMobileOffset + oldMobileTraffic;
                long wifiOffset = oldWifiTraffic > curWifiTraffic ? originWiFiOffset + oldWifiTraffic : originWiFiOffset;
                sharedPreferences.edit().putLong(MOBILE_KEY, curMobileTraffic)
                        .putLong(WIFI_KEY, curWifiTraffic)
                        .putLong(MOBILE_OFFSET_KEY, mobileOffset)
                        .putLong(WIFI_OFFSET_KEY, wifiOffset)
                        .apply();
                // Nothing consumes the Boolean; it only gives the callable a value to emit.
                return true;
            }
        }).subscribeOn(Schedulers.io())
        .doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // do nothing
            }
        }).onErrorReturnItem(false).subscribe();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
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

    @Override
    public void onActivityStopped(Activity activity) {
        // getAndSet(false) reads and clears the flag in one step, so a recording happens only when
        // no activity was created since the previous stop. Example: A is created, which sets true;
        // A stops, finds true, clears it and records nothing; A restarts and stops again, finds
        // false and records. When A opens a new activity B, B's creation sets the flag before A
        // stops, so A's stop is skipped.
        if(!activityCreated.getAndSet(false)){
            recordTrafficAsync(activity.getApplicationContext());
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
