/*
 * Robolectric test of ConfigBean. A user_ key goes to a per-user preferences store, while a sys_
 * key goes to the default store. migratedToMcPreferences moves the configinfo rows into those
 * stores and empties the table, and a second call leaves later rows alone.
 */
package com.branoro.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.database.McConfigDatabaseHelper;
import com.drarezo.util.McPreferences;
import com.drarezo.util.McPreferencesCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigBeanTest {

    @Test
    public void userKeysGoToTheUserStoreAndLegacyRowsMigrateOnce() {
        Application app = RuntimeEnvironment.getApplication();
        McPreferences.Companion.init(app);
        McConfigDatabaseHelper.init(app);
        ConfigBean config = ConfigBean.getInstance();
        McPreferences defaults = McPreferencesCache.accessor.getByMode(2);

        config.config("user_nick", "ann");
        config.config("sys_flag", true);
        // MucSdk.uid() is "": the user store is "config_" and user keys read as their default
        assertEquals("ann", McPreferencesCache.accessor.getWithMode("config_", 2).getString("user_nick", null));
        // The user key must not leak into the default store.
        assertFalse(defaults.contains("user_nick"));
        assertEquals(true, config.getBoolean("sys_flag"));
        assertEquals("d", config.get("user_nick", "d"));

        SQLiteDatabase db = McConfigDatabaseHelper.getHelper().getWritableDatabase();
        db.insert("configinfo", null, row("sys_lang", "en", null));
        // A row with a uid is moved into the store named config_ plus that uid, not into the
        // default store.
        db.insert("configinfo", null, row("user_mail", "a@b", "u7"));
        config.migratedToMcPreferences();
        assertEquals("en", config.get("sys_lang"));
        assertEquals("a@b", McPreferencesCache.accessor.getWithMode("config_u7", 2).getString("user_mail", null));
        // The migration empties the table after moving the rows.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "configinfo"));

        // A row added after the first migration is neither read nor deleted by a second call, so
        // the migration runs only once.
        db.insert("configinfo", null, row("sys_late", "1", null));
        config.migratedToMcPreferences();
        assertNull(config.get("sys_late"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "configinfo"));
    }

    /**
     * Builds a configinfo row; a null uid marks a row that belongs in the default store.
     */
    private static ContentValues row(String key, String value, String uid) {
        ContentValues values = new ContentValues();
        values.put("config_key", key);
        values.put("config_value", value);
        values.put("uid", uid);
        return values;
    }
}
