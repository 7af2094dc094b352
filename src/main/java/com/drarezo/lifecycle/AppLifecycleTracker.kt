/*
 * Forwards each activity's create, start and stop callbacks to McLifecycleProvider through
 * ContentResolver.call, so the counting and app-level callbacks happen in the provider, not here.
 * Paused, resumed, destroyed and save-state events are ignored. Each forward is wrapped in
 * try/catch and only logged, so a failed provider call never propagates out of the activity
 * callback.
 */
package com.drarezo.lifecycle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.drarezo.log.MLog

class AppLifecycleTracker : Application.ActivityLifecycleCallbacks {

    /*********Activity生命周期监听*************/
    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivityStarted(activity: Activity) {
        try {
            dispatchLifecycleEvent(activity, McLifecycleProvider.METHOD_ACTIVITY_START)
        } catch (e: Exception) {
            MLog.e(e)
        }
    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    /**
     * Paired with onActivityStarted: the provider fires onAppBackground only when its started
     * count falls back to zero.
     */
    override fun onActivityStopped(activity: Activity) {
        try {
            dispatchLifecycleEvent(activity, McLifecycleProvider.METHOD_ACTIVITY_STOP)
        } catch (e: Exception) {
            MLog.e(e)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        try {
            //开始监听生命周期
            dispatchLifecycleEvent(activity, McLifecycleProvider.METHOD_ACTIVITY_CREATE)
        } catch (e: Exception) {
            MLog.e(e)
        }

    }


    /**
     * 派发Activity生命周期
     */
    private fun dispatchLifecycleEvent(context: Context, method: String) {
        // Uses the same authority pattern as isInBackground. Both must match the provider's
        // declared authority.
        val uri = Uri.parse("content://" + context.packageName + "."
                + McLifecycleProvider::class.java.simpleName)
        // The activity serves as the Context here, so the package name and resolver come from it.
        val contentResolver = context.contentResolver
        contentResolver.call(uri, method, null, null)
    }

}
