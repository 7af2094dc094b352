/*
 * Fields come from the builder, or after build from setAppName and setAppkey, which overwrite
 * whatever the builder held.
 */
package com.drarezo.mop.api.model;

/**
 * Custom event under topic "user_custom_action". MopCore reads caller json into the builder through
 * Gson and builds it, then fills in employee, app key and app name with the setters.
 */
public class CustomActionMsg extends AbsActionMsg {


    private String app_name;
    private String identifier;
    private String widget_name;
    private String app_key;

    public void setAppName(String appName) {
        this.app_name = appName;
    }

    /**
     * Replaces any app key that came in through the builder's json.
     */
    public void setAppkey(String appkey) {
        this.app_key = appkey;

    }

    /**
     * Sets the topic here, so the caller's json can't change it.
     */
    private CustomActionMsg(CustomActionBuilder builder) {
        this.topic = "user_custom_action";
        this.app_name = builder.app_name;
        this.identifier = builder.identifier;
        this.widget_name = builder.widget_name;
        this.emp_id = builder.empId;
        this.app_key = builder.app_key;

    }

    /**
     * Gson fills these private fields by their exact names, so caller json keys must read
     * app_name, identifier, widget_name, empId or app_key. Keys that match no field are ignored.
     */
    public static final class CustomActionBuilder {
        private String app_name;
        private String identifier;
        private String widget_name;
        /**
         * Its json key is "empId", unlike the message's emp_id. MopCore overwrites it after build
         * in any case.
         */
        private String empId;
        private String app_key;

        public CustomActionBuilder setAppName(String appName) {
            this.app_name = appName;
            return this;
        }

        public CustomActionBuilder setIdentifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public CustomActionBuilder setWidgetName(String widgetName) {
            this.widget_name = widgetName;
            return this;
        }

        public CustomActionBuilder setEmpId(String empId) {
            this.empId = empId;
            return this;
        }

        public CustomActionBuilder setAppKey(String appKey) {
            this.app_key = appKey;
            return this;
        }

        public CustomActionMsg build() {
            return new CustomActionMsg(this);
        }
    }
}
