package com.branoro.map.sdk.event;

import com.branoro.map.sdk.model.ModuleInfo;

/**
 * A module's new state (0 idle or failed, 2 installing, 3 installed, 6 waiting), or its download
 * percent, which carries no state (NO_STATE).
 */
public class RefreshModuleProgressEvent {
    public static final int NO_STATE = -1;
    private final int state;
    private final int progress;
    private final ModuleInfo module;

    public RefreshModuleProgressEvent(int state, ModuleInfo module) {
        this.state = state;
        this.progress = 0;
        this.module = module;
    }

    public RefreshModuleProgressEvent(ModuleInfo module, int progress) {
        this.state = NO_STATE;
        this.progress = progress;
        this.module = module;
    }

    public int getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }

    public ModuleInfo getModule() {
        return module;
    }
}
