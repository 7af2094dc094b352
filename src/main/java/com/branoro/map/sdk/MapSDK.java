package com.branoro.map.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.drarezo.filedownloader.DownloadManager;
import com.drarezo.http.core.RetrofitProvider;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.rest.MapRestClient;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * State of the module SDK (set up by MamSdk, written by the sign-in) and its server client.
 */
public class MapSDK {
    /** The header that carries the access token to the MAM server. */
    public static final String ACCESS_TOKEN_HEADER = "accessToken";
    public static boolean withCardInfo;
    private static Context context;
    private static String mamUrl;
    private static String baseAppKey;
    private static boolean auto_update_all;
    private static String secretKey;
    private static String accessToken;
    private static String password;
    private static MapUserInfo currentUser;
    private static String rolesTag;
    private static long lastUpdateTime;

    public static void init(Context context, String mamUrl, String appKey, boolean autoUpdateAll, boolean withCardInfo) {
        MapSDK.context = context.getApplicationContext();
        MapSDK.mamUrl = mamUrl;
        MapSDK.baseAppKey = appKey;
        MapSDK.auto_update_all = autoUpdateAll;
        MapSDK.withCardInfo = withCardInfo;
    }

    public static Context getContext() {
        return context;
    }

    public static String getMamUrl() {
        return mamUrl;
    }

    public static String getBaseAppKey() {
        return baseAppKey;
    }

    public static boolean isAuto_update_all() {
        return auto_update_all;
    }

    public static String getSecretKey() {
        return secretKey;
    }

    public static void setSecretKey(String secretKey) {
        MapSDK.secretKey = secretKey;
    }

    public static void setAccessToken(String accessToken) {
        MapSDK.accessToken = accessToken;
    }

    public static void setPassword(String password) {
        MapSDK.password = password;
    }

    public static MapUserInfo getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(MapUserInfo currentUser) {
        MapSDK.currentUser = currentUser;
    }

    public static void setRolesTag(String rolesTag) {
        MapSDK.rolesTag = rolesTag;
    }

    public static void setLastUpdateTime(long lastUpdateTime) {
        MapSDK.lastUpdateTime = lastUpdateTime;
    }

    /**
     * Lower-case hex MD5 of "k1=v1&k2=v2..." over the parameters in key order, the sign itself
     * left out.
     */
    public static String sign(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if ("sign".equals(entry.getKey())) continue;
            if (text.length() > 0) text.append('&');
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A client that sends the current access token, when there is one, with each request.
     */
    public static OkHttpClient.Builder getMamHttpBuilder(Context context) {
        return new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            if (!TextUtils.isEmpty(accessToken)) {
                request = request.newBuilder().header(ACCESS_TOKEN_HEADER, accessToken).build();
            }
            return chain.proceed(request);
        });
    }

    public static MapRestClient provideMapRestClient(Context context) {
        return new RetrofitProvider.Builder().setClientBuilder(getMamHttpBuilder(context)).setUrl(mamUrl).create(MapRestClient.class);
    }

    /** True while module downloads are queued or paused. */
    public static boolean hasDownloadTask() {
        DownloadManager manager = DownloadManager.getInstance();
        return manager.hasQueuedTasks() || manager.hasPausedTasks();
    }
}
