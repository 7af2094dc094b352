/*
 * Declares a preferences contract that is both the SharedPreferences reader and its own Editor,
 * backed by MMKV through McPreferencesImpl. The companion creates instances directly or fetches
 * cached ones from McPreferencesCache. init should run first so that MMKV has a root directory
 * before any store is opened. Put methods are redeclared to return McPreferences, so chained
 * writes stay on this interface. Listener registration does nothing, so change callbacks never
 * fire.
 */
package com.drarezo.util

import android.content.Context
import android.content.SharedPreferences
import android.os.Parcelable
import android.text.TextUtils
import com.tencent.mmkv.MMKV
import kotlin.ReplaceWith

interface McPreferences : SharedPreferences, SharedPreferences.Editor {

    companion object {
        const val SINGLE_PROCESS_MODE = 1
        const val MULTI_PROCESS_MODE = 2
        /**
         * The mode constants are passed unchanged to McPreferencesImpl and from there to MMKV.
         */
        fun newInstance(mmapID: String?, mode: Int = SINGLE_PROCESS_MODE): McPreferences {
            return McPreferencesImpl(mmapID, mode)
        }

        fun getDefault(): McPreferences {
            return McPreferencesCache.getDefault()
        }

        fun newDefaultInstance(): McPreferences {
            // A null id makes McPreferencesImpl open MMKV's default store.
            return newInstance(null, SINGLE_PROCESS_MODE)
        }

        @Deprecated("Custom cryptKey is deprecated",
                ReplaceWith(
                        "McPreferences.newInstance(mmapID, mode)",
                        "com.drarezo.util.McPreferences.Companion")
        )
        fun newInstanceWithKey(mmapID: String?, mode: Int = SINGLE_PROCESS_MODE, cryptKey: String? = null): McPreferences {
            // An explicit null cryptKey is passed through as null rather than falling back to the
            // implementation's default key.
            return McPreferencesImpl(mmapID, mode, cryptKey)
        }

        fun init(context: Context) {
            // Initialization happens only while no root directory is set, so repeated calls do not
            // reinitialize MMKV.
            if (TextUtils.isEmpty(MMKV.getRootDir())) {
                MMKV.initialize(context)
            }
        }

        fun delete(mmapID: String) {
            McPreferencesImpl.delete(mmapID)
        }

    }

    override fun apply() {
        // Writes are already applied by the put calls, so apply is the same synchronous commit.
        commit()
    }

    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        // no-op: listeners are not supported
    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        // no-op: listeners are not supported
    }

    /**
     * These overrides only narrow the return type from SharedPreferences.Editor to McPreferences.
     */
    override fun putStringSet(key: String?, values: MutableSet<String>?): McPreferences
    override fun putLong(key: String?, value: Long): McPreferences
    override fun putInt(key: String?, value: Int): McPreferences
    override fun putFloat(key: String?, value: Float): McPreferences
    override fun putBoolean(key: String?, value: Boolean): McPreferences
    override fun putString(key: String?, value: String?): McPreferences
    override fun clear(): McPreferences
    override fun remove(key: String?): McPreferences


    /**
     * Use String/StringSet instead when possible
     *  如果你使用可能，使用String/StringSet字符串代替
     */
    fun putParcelable(key: String, value: Parcelable): McPreferences
    fun <T : Parcelable?> getParcelable(key: String, tClass: Class<T>): T?
    fun allKeys(): Array<String>
    fun size(): Long
    /**
     * Implementations copy the given preferences into this store.
     */
    fun importFromSharedPreferences(preferences: SharedPreferences)
    fun resetCryptKeyToDefault()

    fun cryptKey(): String?
}
