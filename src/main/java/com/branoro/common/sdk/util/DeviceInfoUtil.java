/*
 * Device helpers that catch every exception, log it through MLog and return a fallback value. One
 * helper is a deprecated ID: a name-based UUID derived from the IMEI or device ID, or "unknown".
 * The other formats the Wi-Fi IPv4 address from the int that WifiManager reports, or returns "".
 */
package com.branoro.common.sdk.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.drarezo.log.MLog;

import java.util.UUID;

public class DeviceInfoUtil {
    /**
     * 已弃用
     * <p>获取Eui 默认为imei</p>
     *
     * @param context
     * @return Eui 设备唯一键
     */
    @Deprecated
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getDeviceId(Context context) {
        // Stays "unknown" when READ_PHONE_STATE is not granted or when an exception is thrown.
        String uniqueId = "unknown";
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission
                    .READ_PHONE_STATE) == PackageManager
                    .PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // If the TelephonyManager is null, this empty string is hashed, so all such
                // devices share one ID. A null id from the manager becomes the text "null" through
                // string concatenation.
                String tmDevice = "";
                if (tm != null) {
                    // getImei is used from Android O on, and getDeviceId on earlier versions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        tmDevice = "" + tm.getImei();
                    } else {
                        tmDevice = "" + tm.getDeviceId();
                    }
                }
                // nameUUIDFromBytes is deterministic, so the same identifier always yields the
                // same ID string.
                uniqueId = UUID.nameUUIDFromBytes(tmDevice.getBytes()).toString();
            }
            Log.d("cube", "uniqueId = " + uniqueId);
        } catch (Exception e) {
            MLog.e(e);
        }
        return uniqueId;
    }

    /**
     * 将int值转换为Ip地址
     *
     * @param ip
     * @return
     */
    public static String int2ip(int ip) {
        //小端表示法转为大端表示法，最前面的数为低字节
        StringBuilder sb = new StringBuilder();
        sb.append(ip & 0xFF).append(".");
        sb.append((ip >> 8) & 0xFF).append(".");
        sb.append((ip >> 16) & 0xFF).append(".");
        sb.append((ip >> 24) & 0xFF);
        return sb.toString();
    }

    /**
     * 获取ip
     *
     * @param context
     * @return "" or ip
     */
    public static String getLocalIpAddress(Context context) {
        try {
            //获取wifi服务
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // A null WifiManager or WifiInfo throws here; the exception is caught and "" is
            // returned.
            return int2ip(wifiInfo.getIpAddress());
        } catch (Exception e) {
            MLog.e(e);
        }
        return "";
    }
}
