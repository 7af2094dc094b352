package com.branoro.map.sdk.event;

import com.branoro.map.sdk.model.ModuleInfo;

/**
 * A downloaded module could not be installed.
 */
public class RefreshModuleFailEvent {
    private final ModuleInfo module;

    public RefreshModuleFailEvent(ModuleInfo module) {
        this.module = module;
    }

    public ModuleInfo getModule() {
        return module;
    }
}
