package com.branoro.map.sdk.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The signed-in user as the server returns it; the user name doubles as the id.
 */
@DatabaseTable(tableName = "user")
public class MapUserInfo {
    @DatabaseField(id = true)
    private String uid;
    @DatabaseField
    private String username;
    @DatabaseField
    private String positionName;
    @DatabaseField
    private long lastLoginTime;
    private JsonObject extras;

    public MapUserInfo() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    /**
     * Reads the server's extras object as the given type; null when there are none.
     */
    public <T> T getExtras(Class<T> type) {
        return extras == null ? null : new Gson().fromJson(extras, type);
    }

    public static class UserExtras {
        private String positionName;

        public String getPositionName() {
            return positionName;
        }
    }
}
