package com.drarezo.push.bean;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * Xiaomi push: registers the app and holds its reg id.
 */
public class MiBean {
    private static final MiBean INSTANCE = new MiBean();
    private Context context;

    public static MiBean getInstance() {
        return INSTANCE;
    }

    public static void init(Context context, String appId, String appKey) {
        INSTANCE.context = context.getApplicationContext();
        MiPushClient.registerPush(INSTANCE.context, appId, appKey);
    }

    /**
     * @return the reg id, null before the app is registered
     */
    public String getRegId() {
        return context == null ? null : MiPushClient.getRegId(context);
    }
}
