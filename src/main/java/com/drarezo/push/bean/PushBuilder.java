package com.drarezo.push.bean;

import android.content.Context;

import com.drarezo.push.RomType;

/**
 * The push channel to bind: the phone's system and the context to bind it with.
 */
public class PushBuilder {
    private final Context context;
    private final RomType romType;

    PushBuilder(Context context, RomType romType) {
        this.context = context;
        this.romType = romType;
    }

    public Context getContext() {
        return context;
    }

    public RomType getRomType() {
        return romType;
    }
}
