package com.drarezo.util

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import com.drarezo.lifecycle.McLifecycleProvider

class BundleStore{

    fun getBoolean(context: Context,key: String?, defValue: Boolean): Boolean {
        val bundle = restoreBundle(context)
        // The default is used only when restore returns no Bundle; Bundle's primitive getters
        // return false, 0 or 0f for an absent key, so getBoolean(ctx, "k", true) yields false when
        // the Bundle lacks "k".
        return bundle?.getBoolean(key) ?: defValue
    }

    fun getInt(context: Context,key: String?, defValue: Int): Int {
        val bundle = restoreBundle(context)
        return bundle?.getInt(key) ?: defValue
    }

    fun getLong(context: Context,key: String?, defValue: Long): Long {
        val bundle = restoreBundle(context)
        return bundle?.getLong(key) ?: defValue
    }

    fun getFloat(context: Context,key: String?, defValue: Float): Float {
        val bundle = restoreBundle(context)
        return bundle?.getFloat(key) ?: defValue
    }

    fun getString(context: Context,key: String?, defValue: String?): String? {
        val bundle = restoreBundle(context)
        // Unlike the primitive getters, an absent key gives null here, so defValue is also
        // returned when the Bundle exists but lacks the key.
        return bundle?.getString(key) ?: defValue
    }

    fun <T : Parcelable?> getParcelable(context: Context,key: String?, defValue: T): T? {
        val bundle = restoreBundle(context)
        return bundle?.getParcelable<T>(key) ?: defValue
    }

    fun putLong(context: Context,key: String?, value: Long) {
        val bundle = Bundle()
        bundle.putLong(key, value)
        saveBundle(context,bundle)
    }

    fun putInt(context: Context,key: String?, value: Int) {
        val bundle = Bundle()
        bundle.putInt(key, value)
        saveBundle(context,bundle)
    }

    fun putBoolean(context: Context,key: String?, value: Boolean) {
        val bundle = Bundle()
        bundle.putBoolean(key, value)
        saveBundle(context,bundle)
    }

    fun putFloat(context: Context,key: String?, value: Float) {
        val bundle = Bundle()
        bundle.putFloat(key, value)
        saveBundle(context,bundle)
    }

    fun putString(context: Context,key: String?, value: String?) {
        val bundle = Bundle()
        bundle.putString(key, value)
        saveBundle(context,bundle)
    }

    fun putParcelable(context: Context,key: String?, parcelable: Parcelable?) {
        val bundle = Bundle()
        bundle.putParcelable(key, parcelable)
        saveBundle(context,bundle)
    }

    private fun saveBundle(context: Context,bundle: Bundle) {
        // The URI is rebuilt on each call, so reads and writes always target the provider of the
        // given context's package.
        val uri = Uri.parse("content://" + context.packageName + "." + McLifecycleProvider::class.java.simpleName)
        context.contentResolver.call(uri, "save", null, bundle)
    }

    private fun restoreBundle(context: Context): Bundle? {
        val uri = Uri.parse("content://" + context.packageName + "." + McLifecycleProvider::class.java.simpleName)
        return context.contentResolver.call(uri, "restore", null, null)
    }


}
