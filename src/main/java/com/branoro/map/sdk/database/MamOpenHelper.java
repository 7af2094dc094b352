package com.branoro.map.sdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.branoro.map.sdk.model.CategoryInfo;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.model.ModuleHistoryInfo;
import com.branoro.map.sdk.model.ModuleInfo;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * The module SDK's database (ORMLite over Android SQLite), one per employee id; an empty id (no
 * one signed in) has its own.
 */
public class MamOpenHelper extends OrmLiteSqliteOpenHelper {
    private static final int VERSION = 1;
    private static final Class<?>[] TABLES = {ModuleInfo.class, CategoryInfo.class, ModuleHistoryInfo.class, MapUserInfo.class};
    private static final Map<String, MamOpenHelper> HELPERS = new HashMap<>();
    private final Context context;

    private MamOpenHelper(Context context, String empId) {
        super(context, TextUtils.isEmpty(empId) ? "mam.db" : "mam_" + empId + ".db", null, VERSION);
        this.context = context;
    }

    /**
     * The helper of this employee's database, opened once per application.
     */
    public static synchronized MamOpenHelper getByEmpId(Context context, String empId) {
        Context app = context.getApplicationContext();
        String key = empId == null ? "" : empId;
        MamOpenHelper helper = HELPERS.get(key);
        if (helper == null || helper.context != app) {
            helper = new MamOpenHelper(app, key);
            HELPERS.put(key, helper);
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        onCreate(database, connectionSource);
    }

    /**
     * The database name and the row count of each table, for error reports.
     */
    public String dump() throws SQLException {
        StringBuilder text = new StringBuilder(getDatabaseName());
        for (Class<?> table : TABLES) {
            text.append('\n').append(table.getSimpleName()).append(": ").append(getDao(table).countOf());
        }
        return text.toString();
    }
}
