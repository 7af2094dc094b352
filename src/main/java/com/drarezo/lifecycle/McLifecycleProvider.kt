/*
 * Keeps app-wide lifecycle state in a content provider and updates it through call(), using the
 * method strings in the companion object. A counter of started activities drives the transitions.
 * Going from zero to one reports onAppForeground, and dropping back to zero reports
 * onAppBackground, each with an elapsed time in milliseconds. The same call() also merges and
 * returns a shared Bundle and answers background queries. Nothing happens unless the Application
 * object implements AppLifecycleCallbacks. Query, insert, update and delete all throw.
 */
package com.drarezo.lifecycle

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle

class McLifecycleProvider : ContentProvider() {

    private var mUri: Uri? = null
    private var mBundle = Bundle()
    private var appStartupNotified = false   //是否已回调onAppStartup
    /**
     * Number of activities between onStart and onStop; zero means the app is in the background.
     */
    private var numStarted = 0
    /**
     * Both timestamps stay 0 until their first transition, so the first reported duration is 0.
     */
    private var appBackgroundTimestamp = 0L
    private var appResumedTimestamp = 0L

    override fun onCreate(): Boolean {
        val context = context

        context?.let {
            val authority = queryAuthority(it)
            if (authority != null) {
                if (mUri == null) {
                    mUri = Uri.parse("content://$authority")
                }
                return true
            }
        }
        return false
    }

    /**
     * Reads the authority declared for this class from PackageManager. Any exception, such as a
     * missing component, is printed and gives null, which makes onCreate return false.
     */
    private fun queryAuthority(context: Context): String? {
        //获取自身Provider的authority；
        try {
            val componentName = ComponentName(context, McLifecycleProvider::class.java.name)
            val packageManager = context.packageManager
            if (packageManager != null) {
                val providerInfo = packageManager.getProviderInfo(componentName, 0)
                return providerInfo.authority
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        val context = context

        context?.applicationContext?.let {
            if (it is AppLifecycleCallbacks) {

                when (method) {
                    METHOD_ACTIVITY_CREATE -> {
                        //首次创建Activity时回调onAppStartup
                        if (!appStartupNotified) {
                            appStartupNotified = true
                            (context.applicationContext as AppLifecycleCallbacks).onAppStartup()
                        }
                    }
                    METHOD_ACTIVITY_START -> {
                        // Example: the app goes to the background at time 10000 and an activity
                        // starts at 13500, so onAppForeground receives 3500. At process startup
                        // appBackgroundTimestamp is still 0, so it receives 0.
                        if (numStarted == 0) {
                            appResumedTimestamp = System.currentTimeMillis()
                            (context.applicationContext as AppLifecycleCallbacks).onAppForeground(if (appBackgroundTimestamp > 0) System.currentTimeMillis() - appBackgroundTimestamp else 0)
                        }
                        numStarted++
                    }
                    METHOD_ACTIVITY_STOP -> {
                        numStarted--
                        if (numStarted == 0) {
                            appBackgroundTimestamp = System.currentTimeMillis()
                            (context.applicationContext as AppLifecycleCallbacks).onAppBackground(if (appResumedTimestamp > 0) System.currentTimeMillis() - appResumedTimestamp else 0)
                        }
                    }
                    METHOD_SAVE -> {
                        // Keys from extras overwrite existing keys of the same name; a null extras
                        // changes nothing.
                        extras?.let { mBundle.putAll(it) }
                    }
                    METHOD_RESTORE -> {
                        return mBundle
                    }
                    METHOD_IS_APP_BACKGROUND -> {
                        if (numStarted == 0) {
                            // The Bundle's contents do not matter here; a non-null return is the
                            // background signal read by isInBackground.
                            return mBundle
                        }
                    }
                }
            }
        }
        // Returned for save, create, start and stop, for a foreground query, for any unknown
        // method, or when the application does not implement the callbacks.
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        throw UnsupportedOperationException("Not implement in McLifecycle")
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        throw UnsupportedOperationException("Not implement in McLifecycle")
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        throw UnsupportedOperationException("Not implement in McLifecycle")
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        throw UnsupportedOperationException("Not implement in McLifecycle")
    }

    companion object {
        const val METHOD_ACTIVITY_CREATE = "create"
        const val METHOD_ACTIVITY_START = "start"
        const val METHOD_ACTIVITY_STOP = "stop"
        const val METHOD_SAVE = "save"
        const val METHOD_RESTORE = "restore"
        const val METHOD_IS_APP_BACKGROUND = "isAppBackground"
    }
}
