package com.drarezo.push.bean;

import android.content.Context;
import android.support.annotation.Nullable;

import com.drarezo.push.PushUtils;
import com.drarezo.push.RomType;

/**
 * Picks the push channel of the phone's system.
 */
public class PushBean {

    /**
     * @return the channel of this system, or null when the system has no push channel
     */
    @Nullable
    public static PushBuilder builder(Context context) {
        RomType romType = PushUtils.getRomType();
        if (romType == RomType.OTHER) {
            return null;
        }
        return new PushBuilder(context.getApplicationContext(), romType);
    }
}
