/*
 * Implements McPreferences by delegating every read and write to one MMKV instance chosen at
 * construction: the default store when the id is null or empty, otherwise the named store, opened
 * with the given mode and crypt key. Put calls write straight to MMKV and return this, so calls
 * chain and edit() needs no separate editor object. The companion's delete removes a store's file
 * and its ".crc" file from the MMKV root directory. importFromSharedPreferences runs a one-time
 * migration guarded by a flag kept in the same store.
 */
package com.drarezo.util

import android.content.SharedPreferences
import android.os.Parcelable
import com.tencent.mmkv.MMKV
import java.io.File

/**
 * The constructor is internal, so callers go through the McPreferences factories or
 * McPreferencesCache. The default cryptKey applies only when the argument is omitted.
 */
class McPreferencesImpl internal constructor(mmapID: String?, val mode: Int, cryptKey: String? = MMKV_CRYPT_KEY) : McPreferences {

    companion object {
        private const val MMKV_CRYPT_KEY = "MMKV_CRYPT_KEY_PLACEHOLDER"
        private const val IMPORT_FLAG = "importFlag"
        fun delete(mmapID: String) {
            // Both files are removed by path with their results ignored; File.delete returns false
            // for a missing file instead of throwing.
            File(MMKV.getRootDir(), mmapID).delete()
            File(MMKV.getRootDir(), "$mmapID.crc").delete()
        }
    }

    /**
     * isNullOrEmpty treats null and "" alike, so both open the default MMKV with the same mode and
     * key.
     */
    val mmkv: MMKV = if (mmapID.isNullOrEmpty()) MMKV.defaultMMKV(mode, cryptKey) else MMKV.mmkvWithID(mmapID, mode, cryptKey)

    override fun getBoolean(key: String?, defValue: Boolean): Boolean {
        return mmkv.getBoolean(key, defValue)
    }

    override fun getInt(key: String?, defValue: Int): Int {
        return mmkv.getInt(key, defValue)
    }

    override fun getLong(key: String?, defValue: Long): Long {
        return mmkv.getLong(key, defValue)
    }

    override fun getFloat(key: String?, defValue: Float): Float {
        return mmkv.getFloat(key, defValue)
    }

    override fun getStringSet(key: String?, defValues: MutableSet<String>?): MutableSet<String>? {
        return mmkv.getStringSet(key, defValues)
    }

    override fun getAll(): MutableMap<String, *> {
        return mmkv.all
    }

    override fun getString(key: String?, defValue: String?): String? {
        return mmkv.getString(key, defValue)
    }

    override fun contains(key: String?): Boolean {
        return mmkv.contains(key)
    }

    override fun edit(): McPreferences {
        //MMKV是直接写入非编辑器模式
        return this
    }

    override fun commit(): Boolean {
        return mmkv.commit()
    }


    override fun allKeys(): Array<String> {
        return mmkv.allKeys()
    }

    override fun putLong(key: String?, value: Long): McPreferences {
        mmkv.putLong(key, value)
        return this
    }

    override fun putInt(key: String?, value: Int): McPreferences {
        mmkv.putInt(key, value)
        return this
    }

    override fun putFloat(key: String?, value: Float): McPreferences {
        mmkv.putFloat(key, value)
        return this
    }

    override fun putBoolean(key: String?, value: Boolean): McPreferences {
        mmkv.putBoolean(key, value)
        return this
    }

    override fun putStringSet(key: String?, values: MutableSet<String>?): McPreferences {
        mmkv.putStringSet(key, values)
        return this
    }

    override fun putString(key: String?, value: String?): McPreferences {
        mmkv.putString(key, value)
        return this
    }

    override fun putParcelable(key: String, value: Parcelable): McPreferences {
        // Parcelables are stored with MMKV's encode and must be read back with getParcelable and
        // the same class.
        mmkv.encode(key, value)
        return this
    }

    override fun <T : Parcelable?> getParcelable(key: String, tClass: Class<T>): T? {
        return mmkv.decodeParcelable(key, tClass)
    }

    override fun clear(): McPreferences {
        mmkv.clear()
        return this
    }

    override fun remove(key: String?): McPreferences {
        mmkv.remove(key)
        return this
    }

    override fun resetCryptKeyToDefault() {
        // Switches the store back to the same constant key the constructor uses when no key is
        // given.
        mmkv.checkReSetCryptKey(MMKV_CRYPT_KEY)
    }

    override fun cryptKey(): String? {
        return mmkv.cryptKey()
    }

    override fun size(): Long {
        // Counts stored keys, including the import flag once a migration has run.
        return mmkv.count()
    }

    override fun importFromSharedPreferences(preferences: SharedPreferences) {
        // The flag lives in this same store, so a second call with any source does nothing. The
        // source is cleared only after a successful import, and the flag is set after that. Until
        // the flag is set, each call imports again.
        if (!mmkv.getBoolean(IMPORT_FLAG, false)) {
            //datas import
            mmkv.importFromSharedPreferences(preferences)
            //clear the source preferences
            preferences.edit().clear().commit()
            //update flag to true
            mmkv.putBoolean(IMPORT_FLAG, true)
        }
    }
}
