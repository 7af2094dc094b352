package com.drarezo.mam;

import android.content.Context;
import android.text.TextUtils;

import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.model.VersionInfo;

/**
 * Sets up the module SDK (MapSDK) and keeps the app version the server last offered.
 */
public class MamSdk {
    private static VersionInfo appVersion;

    public static Builder builder() {
        return new Builder();
    }

    public static void refreshAppVersion(VersionInfo versionInfo) {
        appVersion = versionInfo;
    }

    /** The version the last update check offered, or null. */
    public static VersionInfo appVersion() {
        return appVersion;
    }

    /** The signed-in user's id; empty when no one is signed in. */
    public static String empId() {
        MapUserInfo user = MapSDK.getCurrentUser();
        return user == null || user.getUid() == null ? "" : user.getUid();
    }

    public static final class Builder {
        private Context context;
        private String appKey;
        private boolean autoUpdateAll;
        private String defaultMamUrl;
        private String mamApi;
        private boolean withCardInfo;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        /** Accepted for the callers; the SDK behaves the same either way. */
        public Builder isDebug(boolean debug) {
            return this;
        }

        public Builder autoUpdateAll(boolean autoUpdateAll) {
            this.autoUpdateAll = autoUpdateAll;
            return this;
        }

        /** The server used when no mamApi is given. */
        public Builder defaultMamUrl(String defaultMamUrl) {
            this.defaultMamUrl = defaultMamUrl;
            return this;
        }

        public Builder mamApi(String mamApi) {
            this.mamApi = mamApi;
            return this;
        }

        public Builder withCardInfo(boolean withCardInfo) {
            this.withCardInfo = withCardInfo;
            return this;
        }

        public void init() {
            MapSDK.init(context, TextUtils.isEmpty(mamApi) ? defaultMamUrl : mamApi, appKey, autoUpdateAll, withCardInfo);
        }
    }
}
