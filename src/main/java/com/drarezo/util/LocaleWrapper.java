package com.drarezo.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Applies the app language saved under PreferenceKeys.sysLanguage (a tag such as "en" or "zh-CN")
 * to the context's resources; with none saved the system language stays.
 */
public class LocaleWrapper {

    public static Context onAttach(Context context) {
        String language;
        try {
            language = McPreferencesCache.accessor.getByMode(McPreferences.MULTI_PROCESS_MODE).getString(PreferenceKeys.sysLanguage, null);
        } catch (RuntimeException e) {
            // The preferences are not initialised yet.
            return context;
        }
        if (TextUtils.isEmpty(language)) {
            return context;
        }
        Locale locale = Locale.forLanguageTag(language.replace('_', '-'));
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return context;
    }
}
