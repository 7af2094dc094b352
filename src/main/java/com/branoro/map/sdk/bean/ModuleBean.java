package com.branoro.map.sdk.bean;

import android.content.Context;

import com.branoro.map.sdk.core.ModuleCoreImpl;
import com.branoro.map.sdk.model.ModuleInfo;

/**
 * The screens' way to the module SDK: one ModuleCoreImpl per process, created and initialised on
 * first use.
 */
public class ModuleBean {
    private static ModuleBean instance;
    private final Context context;
    private final ModuleCore core;

    private ModuleBean(Context context) {
        this.context = context.getApplicationContext();
        core = new ModuleCoreImpl(this.context);
        core.init();
    }

    /** One per application (a new application, as in each Robolectric test, gets its own). */
    public static synchronized ModuleBean getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ModuleBean(context);
        }
        return instance;
    }

    public void getWidgets() {
        core.getWidgets();
    }

    public void getWidgetsWithoutToken(AfterGetWidgets afterGetWidgets, boolean autoDownload, String identifier) {
        core.getWidgetsWithoutToken(afterGetWidgets, autoDownload, identifier);
    }

    public boolean isExits(ModuleInfo moduleInfo) {
        return core.isExits(moduleInfo);
    }
}
