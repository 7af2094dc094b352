/*
 * Stores app configuration as string key/value pairs in McPreferences, in two scopes: one shared
 * store, and one store per user named "config_" plus the uid. Keys that start with "user_" go to
 * the current user's store, which is picked through MucSdk.uid(). Typed setters turn their values
 * into strings; getters parse them back and fall back to defaults. A one-time migration copies
 * rows from a SQLite table into these stores, guarded by a stored flag.
 */
package com.branoro.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.drarezo.log.MLog;
import com.drarezo.util.McPreferences;
import com.drarezo.util.McPreferencesCache;
import com.branoro.database.McConfigDatabaseHelper;

/**
 * Config管理类
 */
public class ConfigBean {
    /**
     * Used both to name per-user stores (uid "42" gives store "config_42") and to build the
     * migration flag key.
     */
    private static final String PREFIX = "config_";
    private static final String MIGRATED_KEY = PREFIX + "migrated";
    private static ConfigBean instance;

    private ConfigBean() {

    }

    public static ConfigBean getInstance() {
        if (instance == null) {
            synchronized (ConfigBean.class) {
                if (instance == null) {
                    instance = new ConfigBean();
                }
            }
        }
        return instance;
    }



    /**
     * With isUser true the store is the per-uid one, in multi-process mode; with isUser false the
     * uid argument is ignored and the shared multi-process store is returned.
     */
    @NonNull
    private McPreferences getPreferences(String uid, boolean isUser) {
        McPreferences preferences;
        if (isUser) {
            preferences = McPreferencesCache.accessor.getWithMode(PREFIX + uid, McPreferences.MULTI_PROCESS_MODE);
        } else {
            preferences = McPreferencesCache.accessor.getByMode(McPreferences.MULTI_PROCESS_MODE);
        }
        return preferences;
    }

    /**
     * The value is unboxed before storing, so a null Integer throws NullPointerException here,
     * outside the try in the string overload.
     */
    public boolean config(String name, Integer value) {
        return config(name, value.intValue(), isUserKey(name));
    }

    public boolean config(String name, boolean value) {
        return config(name, value, isUserKey(name));
    }

    public boolean config(String name, String value) {
        return config(name, value, isUserKey(name));
    }


    /**
     * The value is stored as its string form, for example 7 becomes "7" and true becomes "true",
     * which getInt and getBoolean parse back.
     */
    public boolean config(String name, int value, boolean isUser) {
        return config(name, value + "", isUser);
    }

    public boolean config(String name, boolean value, boolean isUser) {
        return config(name, value + "", isUser);
    }

    /**
     * The store is chosen from the current MucSdk.uid() at call time; any exception while writing
     * is logged and reported as false.
     */
    public boolean config(String name, String value, boolean isUser) {
        try {
            McPreferences preferences = isUser ? getPreferences(MucSdk.uid(), true) : getPreferences(null, false);
            preferences.putString(name, value);
        } catch (Exception e) {
            MLog.e(e);
            return false;
        }

        return true;
    }

    /**
     * A missing, empty or non-numeric value makes parseInt throw, so -1 is returned; this means a
     * stored "-1" cannot be told apart from a missing value.
     */
    public int getInt(String name) {
        try {
            return Integer.parseInt(get(name, null, isUserKey(name)));
        } catch (Exception e) {
            return -1;
        }

    }


    public String get(String name) {
        return get(name, null, isUserKey(name));
    }


    public String get(String name, String defaultValue) {
        return get(name, defaultValue, isUserKey(name));
    }

    public String get(String name, String defaultValue, boolean isUser) {
        try {
            // A user key with no current uid returns defaultValue without reading any store.
            if (isUser && TextUtils.isEmpty(MucSdk.uid())) return defaultValue;

            McPreferences preferences = getPreferences(isUser ? MucSdk.uid() : null, isUser);
            String val = preferences.getString(name, defaultValue);
            //非用户配置取不到值时，改取当前用户的配置
            if (TextUtils.isEmpty(val) && !isUser ) {
                preferences = getPreferences(MucSdk.uid(), true);
                val = preferences.getString(name, defaultValue);
            }
            return val;
        } catch (Exception e) {
            return defaultValue;
        }


    }

    /**
     * Unlike get, this reads the user store of the uid saved under "sys_last_login_uid" rather
     * than the current uid, has no fallback between scopes, and has no try, so storage exceptions
     * reach the caller.
     */
    public String getCompat(String name, String defaultValue, boolean isUser) {
        String lastUid = null;
        if (isUser) {
            lastUid = get("sys_last_login_uid");
            if (TextUtils.isEmpty(lastUid)) return defaultValue;
        }


        McPreferences preferences = getPreferences(lastUid, isUser);

        return preferences.getString(name, defaultValue);
    }


    /**
     * Clearing writes an empty string rather than removing the key, so get later treats the key as
     * empty and, for shared keys, falls back to the user store.
     */
    public void clear(String... names) {
        for (String name : names) {
            config(name, "");
        }
    }

    private boolean isUserKey(String name) {
        return name.startsWith("user_");
    }

    /**
     * Boolean.valueOf gives true only for "true" in any letter case; null, missing or any other
     * text gives false.
     */
    public boolean getBoolean(String name) {
        return Boolean.valueOf(get(name));
    }

    /**
     * Runs once per shared store: the flag is written only after the copy succeeds, so an
     * exception leaves it unset and the next call tries again. The flag is also set when the table
     * is empty, and the table is deleted only after at least one row was copied.
     */
    @WorkerThread
    public void migratedToMcPreferences() {
        McPreferences preferences = getPreferences(null, false);
        if (preferences.getBoolean(MIGRATED_KEY, false)) {
            return;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = McConfigDatabaseHelper.getHelper().getReadableDatabase();
            cursor = db.query("configinfo", new String[]{"config_key", "config_value", "uid"}, null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String key = cursor.getString(0);
                    String value = cursor.getString(1);
                    String uid = cursor.getString(2);
                    // Rows with an empty uid column go to the shared store; all other rows go to
                    // the store of their own uid.
                    McPreferences rowPreferences = TextUtils.isEmpty(uid) ? preferences : getPreferences(uid, true);
                    rowPreferences.putString(key, value);
                } while (cursor.moveToNext());
                db.delete("configinfo", null, null);
            }
            preferences.putBoolean(MIGRATED_KEY, true);
        } catch (Exception e) {
            MLog.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
