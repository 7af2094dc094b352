/*
 * Describes an object that exposes the application context, a background flag, registration of
 * AppLifecycleCallbacks and a saved Bundle. BackgroundStateChecker adds an isInBackground
 * extension that asks McLifecycleProvider instead of tracking state itself.
 */
package com.drarezo.lifecycle

import android.content.Context
import android.net.Uri
import android.os.Bundle

interface BackgroundDetector {

    val isAppBackground: Boolean

    fun getApplicationContext(): Context

    /**
     * 注册AppLifecycleCallbacks的实现类
     */
    fun registerMcAppCallbacks(lifecycleCallback: AppLifecycleCallbacks)

    /**
     * 反注册AppLifecycleCallbacks的实现类
     */
    fun unregisterMcAppCallbacks(lifecycleCallback: AppLifecycleCallbacks)

    /**
     * 获取保存数据的Bundle
     */
    val bundle: Bundle?


    object BackgroundStateChecker {

        /**
         * 通过McLifecycleProvider判断应用是否在后台
         */
        @JvmStatic
        fun BackgroundDetector.isInBackground(): Boolean {
            val uri = Uri.parse("content://" + getApplicationContext().packageName + "."
                    + McLifecycleProvider::class.java.simpleName)
            val contentResolver = getApplicationContext().contentResolver
            val reply = contentResolver?.call(uri, McLifecycleProvider.METHOD_IS_APP_BACKGROUND, null, null)
            // The provider answers with its Bundle only while no activity is started, so a
            // non-null reply means background. Null means foreground, or a provider that ignored
            // the call.
            return (reply != null)
        }
    }
}
