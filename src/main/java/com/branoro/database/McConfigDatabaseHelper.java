package com.branoro.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The legacy config database: table configinfo(config_key, config_value, uid), which
 * ConfigBean.migratedToMcPreferences moves into McPreferences. init runs in Application.onCreate.
 */
public class McConfigDatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "mc_config.db";
    private static final int DB_VERSION = 1;

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    private static McConfigDatabaseHelper helper;

    private McConfigDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized McConfigDatabaseHelper getHelper() {
        if (helper == null) {
            helper = new McConfigDatabaseHelper(appContext);
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS configinfo (config_key TEXT, config_value TEXT, uid TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
