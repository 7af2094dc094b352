/*
 * Maps the maker reported by Build.MANUFACTURER to a RomType by lowercase substring match, so
 * callers can choose a push channel.
 */
package com.drarezo.push;

import android.os.Build;

/**
 * Tells the phone's system from its maker.
 */
public final class PushUtils {

    private PushUtils() {
    }

    public static RomType getRomType() {
        // A null maker becomes empty, matches no branch and gives OTHER; lowercasing makes the
        // match ignore case.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (manufacturer.contains("huawei") || manufacturer.contains("honor")) {
            return RomType.EMUI;
        } else if (manufacturer.contains("xiaomi") || manufacturer.contains("redmi")) {
            return RomType.MIUI;
        }
        return RomType.OTHER;
    }
}
