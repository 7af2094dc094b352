package com.drarezo.start.util;

import android.content.Context;

import java.util.Locale;

public class Util {
    /**
     * True when the app's current locale is Chinese.
     */
    public static boolean isZh(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale != null && "zh".equals(locale.getLanguage());
    }
}
