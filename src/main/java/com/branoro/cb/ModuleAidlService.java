package com.branoro.cb;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.branoro.cb.impl.ICallbackImpl;

/**
 * Runs in the main process and hands every process that binds it the main process's callback.
 */
public class ModuleAidlService extends Service {
    private final ICallbackImpl callback = new ICallbackImpl();

    @Override
    public IBinder onBind(Intent intent) {
        return callback;
    }
}
