/*
 * Keeps one McPreferences per mode and store id in a static HashMap, so repeated lookups reuse the
 * same MMKV-backed object. Keys are the mode number followed by the id; mode 2 with id "user"
 * gives "2user", and default stores use the mode number alone. Requesting a mode other than
 * single-process evicts the cached single-process entry for the same id, so a later single-process
 * request builds a new instance. An empty id produces the same key as the default store of that
 * mode; this matches McPreferencesImpl, which also opens the default MMKV for an empty id.
 */
package com.drarezo.util

import java.util.HashMap

class McPreferencesCache {

    companion object accessor {
        private val map= HashMap<String, McPreferences>()

        fun getMultiProcess(mmapID: String): McPreferences {
            // Unlike getWithMode, this does not evict the single-process entry for the id.
            val mcPreferencesImpl = map[McPreferences.MULTI_PROCESS_MODE.toString() + mmapID]
            return if (mcPreferencesImpl != null) mcPreferencesImpl else {
                McPreferencesImpl(mmapID, McPreferences.MULTI_PROCESS_MODE).apply {
                    map[McPreferences.MULTI_PROCESS_MODE.toString() + mmapID] = this
                }
            }
        }

        fun getWithMode(mmapID: String,mode:Int): McPreferences {
            // Evicting first means the single-process object stops being shared once the same id
            // is opened in another mode.
            if (mode!= McPreferences.SINGLE_PROCESS_MODE){
                map.remove(McPreferences.SINGLE_PROCESS_MODE.toString() + mmapID)
            }
            val mcPreferencesImpl = map[mode.toString() + mmapID]
            return if (mcPreferencesImpl != null) mcPreferencesImpl else {
                McPreferencesImpl(mmapID, mode).apply {
                    map[mode.toString() + mmapID] = this
                }
            }
        }

        fun getDefault(): McPreferences {
            // A cached multi-process default takes priority; this method itself only ever creates
            // a single-process default.
            val multiProcessDefault = map[McPreferences.MULTI_PROCESS_MODE.toString()]
            if (multiProcessDefault==null){
                return map[McPreferences.SINGLE_PROCESS_MODE.toString()]
                        ?: return McPreferencesImpl(null, McPreferences.SINGLE_PROCESS_MODE).apply {
                            map[McPreferences.SINGLE_PROCESS_MODE.toString()] = this
                        }
            }
            return multiProcessDefault
        }

        fun getByMode(mode: Int): McPreferences {
            if (mode!= McPreferences.SINGLE_PROCESS_MODE){
                // Same eviction as getWithMode, applied to the default store's key.
                map.remove(McPreferences.SINGLE_PROCESS_MODE.toString())
            }
            val mcPreferencesImpl = map[mode.toString()]
            return if (mcPreferencesImpl != null) mcPreferencesImpl else {
                McPreferencesImpl(null, mode).apply {
                    map[mode.toString()] = this
                }
            }
        }

        fun createWrapper(): McPreferencesWrapper {
            return McPreferencesWrapper()
        }

    }
}
