/*
 * Broadcast receiver that closes every activity of one task when an intent asks for it, using the
 * ActivityStack helper.
 */
package com.drarezo.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * App操作广播
 */

public class AppManagerReceiver extends BroadcastReceiver {

    public static final int ACTION_FINISH_BY_TASK_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing "action" extra reads as -1 and falls to the default branch, so the intent is
        // ignored.
        int action = intent.getIntExtra("action", -1);
        int taskId = intent.getIntExtra("taskId",-1);
        switch (action) {
            case ACTION_FINISH_BY_TASK_ID:
                // A missing "taskId" extra also reads as -1, so a finish request without a task id
                // does nothing.
                if(taskId==-1){
                    return;
                }
                ActivityStack.finishActivitiesByTaskId(taskId);
                break;
            default:
                break;
        }
    }
}
