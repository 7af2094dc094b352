package com.branoro.map.sdk.model;

import com.branoro.common.sdk.util.URL;

/**
 * The latest app version the server offers; bundle is the APK's URL.
 */
public class VersionInfo {
    private String version;
    private String releaseNote;
    private String bundle;
    private boolean forceUpdate;

    public String getVersion() {
        return version;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public String getBundle() {
        return bundle;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    /**
     * Compares the dotted version with the installed one (URL.APP_VERSION) part by part,
     * numerically where both parts are numbers: 1.0.10 is newer than 1.0.9.
     */
    public boolean hasNewVersion() {
        if (version == null) return false;
        String[] offered = version.split("\\.");
        String[] installed = String.valueOf(URL.APP_VERSION).split("\\.");
        for (int i = 0; i < Math.max(offered.length, installed.length); i++) {
            String a = i < offered.length ? offered[i] : "0";
            String b = i < installed.length ? installed[i] : "0";
            int diff;
            try {
                diff = Long.compare(Long.parseLong(a), Long.parseLong(b));
            } catch (NumberFormatException e) {
                diff = a.compareTo(b);
            }
            if (diff != 0) return diff > 0;
        }
        return false;
    }
}
