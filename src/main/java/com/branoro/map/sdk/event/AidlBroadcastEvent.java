package com.branoro.map.sdk.event;

import android.os.Process;
import android.text.TextUtils;

import com.drarezo.util.ProcessUtils;

/**
 * An event that may cross to other processes: it keeps the name of the process that made it.
 */
public class AidlBroadcastEvent {
    protected String eventProcess;

    public AidlBroadcastEvent() {
        eventProcess = ProcessUtils.getProcessName(Process.myPid());
    }

    /**
     * @return whether the event was made in this process
     */
    public boolean fromSameProcess() {
        return TextUtils.equals(eventProcess, ProcessUtils.getProcessName(Process.myPid()));
    }
}
