/*
 * Stand-in for Xiaomi's push client (a push service, not to be had here). Registering gives the
 * app a reg id that stays for that app id; the user accounts bound to it are kept on the device.
 * Nothing is sent or received.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class MiPushClient {
    private static final String ACCOUNTS = "accounts";

    private static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("mipush_stand_in", Context.MODE_PRIVATE);
    }

    public static void registerPush(Context context, String appId, String appKey) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) return;
        SharedPreferences store = store(context);
        if (!appId.equals(store.getString("app_id", null))) {
            store.edit().putString("app_id", appId)
                    .putString("reg_id", UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    public static String getRegId(Context context) {
        return store(context).getString("reg_id", null);
    }

    public static void setUserAccount(Context context, String userAccount, String category) {
        if (TextUtils.isEmpty(userAccount)) return;
        Set<String> accounts = new HashSet<>(store(context).getStringSet(ACCOUNTS, new HashSet<String>()));
        accounts.add(userAccount);
        store(context).edit().putStringSet(ACCOUNTS, accounts).apply();
    }

    public static List<String> getAllUserAccount(Context context) {
        return new ArrayList<>(store(context).getStringSet(ACCOUNTS, new HashSet<String>()));
    }

    public static void unsetUserAccount(Context context, String userAccount, String category) {
        Set<String> accounts = new HashSet<>(store(context).getStringSet(ACCOUNTS, new HashSet<String>()));
        accounts.remove(userAccount);
        store(context).edit().putStringSet(ACCOUNTS, accounts).apply();
    }
}
