/*
 * Holds a web-page event under topic "h5_action". The caller creates the builder with an action
 * type and sets identifier, widget name, widget version and the new-user flag. MopCore.onH5Report
 * then fills in the app name, app key and employee id, overwriting anything the caller set for
 * those three, and builds and stores the message. Unlike AppActionMsg, the constructor only copies
 * builder values and reads nothing from the platform.
 */
package com.drarezo.mop.api.model;

public class H5ActionMsg extends AbsActionMsg {

    /**
     * Three named action values. The builder accepts any string, so these constants are not
     * enforced.
     */
    public static final String ACTION_INSTALL = "install";
    public static final String ACTION_UPDATE = "update";
    public static final String ACTION_LOGIN = "login";

    private String app_name;
    /**
     * A constant instance field, written into every message's json by Gson.
     */
    private final String opt_system_type = "Android";
    private String identifier;
    private String widget_name;
    private String widget_version;
    private String app_key;
    private String action_type;
    private boolean isNewUser;

    private H5ActionMsg(H5ActionBuilder builder) {
        topic = "h5_action";
        app_name = builder.app_name;
        identifier = builder.identifier;
        widget_name = builder.widget_name;
        widget_version = builder.widget_version;
        emp_id = builder.empId;
        app_key = builder.app_key;
        action_type = builder.action_type;
        isNewUser = builder.isNewUser;
    }

    public static final class H5ActionBuilder {

        private String app_name;
        private String identifier;
        private String widget_name;
        private String widget_version;
        private String empId;
        private String app_key;
        private String action_type;
        private boolean isNewUser;

        public H5ActionBuilder(String actionType) {
            this.action_type = actionType;
        }

        public H5ActionBuilder setAppName(String appName) {
            this.app_name = appName;
            return this;
        }

        public H5ActionBuilder setIdentifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public H5ActionBuilder setWidgetName(String widgetName) {
            this.widget_name = widgetName;
            return this;
        }

        public H5ActionBuilder setWidgetVersion(String widgetVersion) {
            this.widget_version = widgetVersion;
            return this;
        }

        public H5ActionBuilder setEmpId(String empId) {
            this.empId = empId;
            return this;
        }

        public H5ActionBuilder setAppKey(String appKey) {
            this.app_key = appKey;
            return this;
        }

        /**
         * Defaults to false when the caller doesn't set it.
         */
        public H5ActionBuilder setNewUser(boolean isNewUser) {
            this.isNewUser = isNewUser;
            return this;
        }

        public H5ActionMsg build() {
            return new H5ActionMsg(this);
        }
    }
}
