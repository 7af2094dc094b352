package com.drarezo.util

/**
 * Hands every call on to the cached default store (McPreferencesCache.createWrapper).
 */
class McPreferencesWrapper : McPreferences by McPreferencesCache.getDefault()
