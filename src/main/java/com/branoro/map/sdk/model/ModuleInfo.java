package com.branoro.map.sdk.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A module (mini-program) as the server lists it and as the local database keeps it. The server
 * gives the identity, version, bundle and flags; state, the installed (old) version and the
 * favorite display type are local. States: 0 idle or failed, 1 downloaded, 2 installing,
 * 3 installed, 5 downloading, 6 waiting.
 */
@DatabaseTable(tableName = "module")
public class ModuleInfo {
    @DatabaseField(id = true)
    private String identifier;
    @DatabaseField
    private String name;
    @DatabaseField
    private String icon;
    @DatabaseField
    private String version;
    @DatabaseField
    private String buildNo;
    @DatabaseField
    private String bundle;
    /** 0 is a zip (H5) package; other types have nothing to unpack. */
    @DatabaseField
    private int modType;
    @DatabaseField
    private boolean isNative;
    @DatabaseField
    private boolean hidden;
    @DatabaseField
    private boolean autoUpdate;
    /** 2 marks a favorite, 1 a module that is only listed, 0 not given by the server. */
    @DatabaseField
    private int displayType;
    @DatabaseField
    private String categoryName;
    @DatabaseField
    private int state;
    @DatabaseField
    private String oldVersion;
    @DatabaseField
    private String oldBuildNo;
    /** Set when the module drops off the server's list. */
    @DatabaseField
    private boolean deprecated;
    @DatabaseField
    private long lastEnterTime;
    /** The server's card info, kept as JSON text by cardSerial(). */
    private JsonElement cards;
    @DatabaseField
    private String cardsJson;

    public ModuleInfo() {
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getVersion() {
        return version;
    }

    public String getBuildNo() {
        return buildNo;
    }

    public String getBundle() {
        return bundle;
    }

    public int getModType() {
        return modType;
    }

    public boolean isNative() {
        return isNative;
    }

    public boolean isHidden() {
        return hidden;
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getOldVersion() {
        return oldVersion;
    }

    public void setOldVersion(String oldVersion) {
        this.oldVersion = oldVersion;
    }

    public String getOldBuildNo() {
        return oldBuildNo;
    }

    public void setOldBuildNo(String oldBuildNo) {
        this.oldBuildNo = oldBuildNo;
    }

    public boolean isDeprecated() {
        return deprecated;
    }

    public void setDeprecated(boolean deprecated) {
        this.deprecated = deprecated;
    }

    public long getLastEnterTime() {
        return lastEnterTime;
    }

    public void setLastEnterTime(long lastEnterTime) {
        this.lastEnterTime = lastEnterTime;
    }

    /**
     * True when the installed build differs from the server's one, or nothing is installed yet.
     */
    public boolean isUpdatable() {
        return !TextUtils.equals(buildNo, oldBuildNo);
    }

    /**
     * Keeps the card info the server sent as JSON text, so the database holds it.
     */
    public void cardSerial() {
        if (cards != null) {
            cardsJson = new Gson().toJson(cards);
        }
    }
}
