/*
 * Holds an app lifecycle event under topic "app_action", built through AppActionBuilder, whose
 * constructor takes the action type. The private constructor copies the builder's values and reads
 * the OS release, device model and system screen size at the moment build() runs. MopCore creates
 * these messages for install, update, startup, background, login and logout, and stores them as
 * Gson json, so with Gson's default naming each field name becomes a json key.
 */
package com.drarezo.mop.api.model;

import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AppActionMsg extends AbsActionMsg {

    public static final String ACTION_INSTALL = "install";
    public static final String ACTION_STARTUP = "startup";
    public static final String ACTION_BACKGROUND = "background";
    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_UPDATE = "update";
    public static final String ACTION_LOGOUT = "logout";

    /**
     * SOURCE retention means lint checks this only at compile time, and any String still compiles
     * and is stored as given.
     */
    @StringDef({ACTION_BACKGROUND, ACTION_LOGOUT, ACTION_INSTALL, ACTION_LOGIN, ACTION_STARTUP, ACTION_UPDATE})
    @Retention(RetentionPolicy.SOURCE)
    @interface AppActionType {
    }

    private String action_type;
    /**
     * A constant that is still an instance field, so Gson writes it into every message's json.
     */
    private final String opt_system_type = "Android";
    private String opt_system_version;
    private String app_name;
    private String app_version;
    private String device_type;
    private String device_resolution;
    private String app_key;
    /**
     * In the shown code only background events set this, from the foreground time gap; every other
     * event leaves it at 0.
     */
    private long duration;
    /**
     * True only on a login event while the device's stored new-user flag is still unset or true.
     */
    private boolean isNewUser;

    private AppActionMsg(AppActionBuilder appActionBuilder) {
        this.topic = "app_action";
        this.action_type = appActionBuilder.action_type;
        this.opt_system_version = Build.VERSION.RELEASE;
        this.app_name = appActionBuilder.app_name;
        this.app_version = appActionBuilder.app_version;
        this.emp_id = appActionBuilder.empId;
        this.device_type = Build.MODEL;
        this.device_imei = appActionBuilder.device_imei;
        // Width by height in pixels of the system display, for example 1080 and 2340 give
        // "1080x2340".
        this.device_resolution = Resources.getSystem().getDisplayMetrics().widthPixels + "x" +
                Resources.getSystem().getDisplayMetrics().heightPixels;
        this.app_key = appActionBuilder.app_key;
        this.duration = appActionBuilder.duration;
        this.isNewUser = appActionBuilder.newUser;

    }

    public static final class AppActionBuilder {
        private String action_type;
        private String app_name;
        private String empId;
        private long duration;
        private String app_version;
        private String app_key;
        private String device_imei;
        private boolean newUser;

        /**
         * The action type can be set only here, since the builder has no setter for it.
         */
        public AppActionBuilder(@AppActionType String actionType) {
            this.action_type = actionType;
        }

        public AppActionBuilder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public AppActionBuilder setAppName(String appName) {
            this.app_name = appName;
            return this;
        }

        public AppActionBuilder setAppVersion(String appVersion) {
            this.app_version = appVersion;
            return this;
        }

        public AppActionBuilder setAppKey(String appKey) {
            this.app_key = appKey;
            return this;
        }

        public AppActionBuilder setDeviceImei(String deviceImei) {
            this.device_imei = deviceImei;
            return this;
        }

        public AppActionBuilder setEmpId(String empId) {
            this.empId = empId;
            return this;
        }

        public AppActionBuilder setNewUser(boolean newUser) {
            this.newUser = newUser;
            return this;
        }

        /**
         * Each call builds a new message and reads the device fields again at that time.
         */
        public AppActionMsg build() {
            return new AppActionMsg(this);
        }
    }
}
