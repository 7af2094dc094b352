package com.branoro.cb;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds, from any process, to the main process's {@link ModuleAidlService} and holds the callback
 * it hands out.
 */
public class ModuleAidlManger {
    private static final ModuleAidlManger INSTANCE = new ModuleAidlManger();
    private volatile ICallback iCallback;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            iCallback = ICallback.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            iCallback = null;
        }
    };

    public static void init(Context context) {
        Context appContext = context.getApplicationContext();
        appContext.bindService(new Intent(appContext, ModuleAidlService.class), INSTANCE.connection, Context.BIND_AUTO_CREATE);
    }

    public static ModuleAidlManger getInterface() {
        return INSTANCE;
    }

    /**
     * @return the main process's callback, null while not bound
     */
    public ICallback getICallback() {
        return iCallback;
    }
}
