/*
 * Maps URL strings to MD5 strings in a private SharedPreferences file, mirrored in a synchronized
 * in-memory map that the constructor loads from that file. Reads consult only the map, and each
 * write updates both.
 */
package com.drarezo.filedownloader.http;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PersistentMD5Store {

    private static final String PREFS_NAME = "MD5_Prefs";
    private final SharedPreferences prefs;
    private final Map<String, String> cache;

    public PersistentMD5Store(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        cache = Collections.synchronizedMap(new HashMap<String, String>());

        //populate cache
        Map<String, ?> keys = prefs.getAll();
        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            if (!cache.containsKey(entry.getKey())) {
                // Every stored value must be a String, or this cast throws and construction fails.
                cache.put(entry.getKey(), (String) entry.getValue());
            }
        }
    }

    public void add(String key, String value) {
        cache.put(key, value);

        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(key, value);
        // apply writes to disk asynchronously, but the map is already updated, so get sees the
        // value at once.
        prefsEditor.apply();
    }

    public String get(String key) {
        return cache.get(key);
    }

    public boolean contains(String key) {
        return cache.containsKey(key);
    }

    public void removeAll() {
        cache.clear();
        prefs.edit().clear().apply();
    }

    public void remove(String key) {
        cache.remove(key);
        prefs.edit().remove(key).apply();
    }
}
