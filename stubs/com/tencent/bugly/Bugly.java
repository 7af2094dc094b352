/* Stand-in for the Bugly crash-reporting service (not to be had here): init only logs; it reports nothing. */
package com.tencent.bugly;

import android.content.Context;
import android.util.Log;

public class Bugly {
    public static void init(Context context, String appId, boolean isDebug) {
        Log.i("Bugly", "init " + appId + (isDebug ? " (debug)" : ""));
    }
}
