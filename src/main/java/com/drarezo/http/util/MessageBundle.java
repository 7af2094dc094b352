package com.drarezo.http.util;

import android.content.Context;

import com.drarezo.log.MLog;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Texts by key from a .properties file in the assets (UTF-8). A missing file gives an empty bundle.
 */
public class MessageBundle {

    private final Properties properties = new Properties();

    public static MessageBundle load(Context context, String fileName) {
        MessageBundle bundle = new MessageBundle();
        try (InputStream in = context.getAssets().open(fileName)) {
            bundle.properties.load(new InputStreamReader(in, "UTF-8"));
        } catch (Exception e) {
            MLog.e(e);
        }
        return bundle;
    }

    public String getString(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }
}
