/*
 * Stand-in for Huawei's push token service (a push service, not to be had here): it hands the app
 * a token for its app id and scope that stays the same on this device. Nothing is sent or received.
 */
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class HmsInstanceId {
    private final SharedPreferences store;

    private HmsInstanceId(Context context) {
        store = context.getApplicationContext().getSharedPreferences("hms_stand_in", Context.MODE_PRIVATE);
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) throws Exception {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(scope)) {
            throw new Exception("app id and scope are needed for a token");
        }
        String key = appId + "/" + scope;
        String token = store.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
            store.edit().putString(key, token).apply();
        }
        return token;
    }
}
