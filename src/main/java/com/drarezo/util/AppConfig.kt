/*
 * Reads build-time settings by reflection from the BuildConfig class of a fixed package, looking
 * up public static fields by the upper-cased key. getValue is the single lookup point. getString,
 * getStringOrDefault, getInt and getBoolean convert its result into typed values, and the named
 * getters wrap those with a specific key and default. A missing field or any reflection failure is
 * logged and treated as absent, so callers get a fallback value rather than an exception.
 */
package com.drarezo.util

import android.text.TextUtils
import com.drarezo.log.MLog

class AppConfig {
    companion object reader {
        private const val appPackage = "com.branoro.connect"

        fun getString(key: String): String {
            // An absent field gives "", and a non-String field is turned into text, so an Int
            // field holding 3 returns "3".
            return getValue(key)?.toString() ?: ""
        }

        fun getStringOrDefault(key: String, defaultValue: String): String {
            val value = getString(key)
            // Both an absent field and a field holding "" resolve to defaultValue.
            return if (TextUtils.isEmpty(value)) defaultValue else value
        }

        fun getInt(key: String, defaultValue: Int): Int {
            return getValue(key)?.let {
                return if (it == "")
                    defaultValue
                else
                    try {
                        // The cast succeeds only when the field really holds an Int; a String
                        // field such as "5" throws ClassCastException and falls back to
                        // defaultValue.
                        it as Int
                    } catch (e: Exception) {
                        defaultValue
                    }
            } ?: return defaultValue
        }

        fun getBoolean(key: String, defaultValue: Boolean): Boolean {
            return getValue(key)?.let {
                return try {
                    // Only a real Boolean field is returned; a String "true" fails the cast and
                    // yields defaultValue.
                    it as Boolean
                } catch (e: Exception) {
                    defaultValue
                }
            } ?: return defaultValue
        }

        // Reads a public static field of the app's BuildConfig by upper-cased name
        private fun getValue(key: String): Any? {
            try {
                val cls = Class.forName("$appPackage.BuildConfig")
                val upperKey = key.uppercase()
                // getField finds public fields only, and the name is upper-cased first, so the
                // field itself must be declared in upper case.
                val field = cls.getField(upperKey)
                // A null receiver works for static fields; for an instance field get throws, which
                // the generic catch below logs before returning null.
                return field.get(null)
            } catch (e: NoSuchFieldException) {
                MLog.e("NoSuchField: $key")
                return null
            } catch (e: Exception) {
                MLog.e(e)
                return null
            }
        }

        fun isAppNoCopyRight(): Boolean {
            return getBoolean("APP_NO_COPY_RIGHT", false)
        }
        fun isBarCodeFirst(): Boolean {
            return getBoolean("BAR_CODE_FIRST", false)
        }

        fun getMcCertName(): String {
            return getStringOrDefault("MC_CRT_NAME", "mission.crt")
        }

        fun getWalletApi(): String {
            return getStringOrDefault("WALLET_API", "")
        }

        fun getWalletPartner(): String {
            // The number is returned as text, so an absent or non-Int field gives "0".
            return getInt("WALLET_PARTNER", 0).toString()
        }

        fun getWalletWss(): String {
            return getStringOrDefault("WALLET_WSS", "")
        }

        fun getWalletNewApi(): String {
            return getStringOrDefault("WALLET_NEW_API", "")
        }

        fun getPushXiaomiAppKey(): String {
            return getString("PUSH_XIAOMI_APPKEY")
        }

        fun getPushXiaomiAppId(): String {
            return getString("PUSH_XIAOMI_APPID")
        }

        fun getCocoIdentifier(): String {
            return getString("COCO_IDENTIFIER")
        }

        /**
         * 高德地图web端的key
         */

        fun getGaodeKeyWeb(): String {
            return getStringOrDefault("GAODE_KEY_WEB", "GAODE_WEB_KEY_PLACEHOLDER")
        }

        fun getMasScanLoginUrl(): String {
            return getString("MAS_SCAN_LOGIN_URL")
        }

        fun getAppServicePolicyUrl(): String {
            return getString("APP_SERVICE_POLICY_URL")
        }

        fun getAccessToken(): String {
            return getString("ACCESS_TOKEN")
        }

        fun isTapLastPageToEnter(): Boolean {
            // The lower-case key is upper-cased by getValue, so this reads
            // F_TAP_LAST_PAGE_TO_ENTER.
            return getBoolean("f_tap_last_page_to_enter", false)
        }

        fun isDisableGuideIndicator(): Boolean {
            return getBoolean("f_disable_guide_indicator", false)
        }

        fun getPackageName(): String {
            return appPackage
        }

    }
}
