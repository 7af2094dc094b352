/*
 * A process-wide singleton that reads module_history rows through ORMLite, newest lastTime first.
 * The database helper is looked up again on every query from MamSdk.empId() rather than kept in a
 * field.
 */
package com.branoro.map.sdk.database.dao;

import android.content.Context;

import com.drarezo.mam.MamSdk;
import com.j256.ormlite.dao.Dao;
import com.branoro.map.sdk.database.MamOpenHelper;
import com.branoro.map.sdk.model.ModuleHistoryInfo;

import java.sql.SQLException;
import java.util.List;

public class ModuleHistoryDao {
    private static ModuleHistoryDao instance;
    private Context context;

    private ModuleHistoryDao(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads cannot both see null and build two instances. Each call replaces
     * the stored context with the caller's application context.
     */
    public static synchronized ModuleHistoryDao getInstance(Context context) {
        if (instance == null) {
            instance = new ModuleHistoryDao(context);
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /** The newest totalItems openings, newest first. */
    public List<ModuleHistoryInfo> queryForLastTime(int totalItems) throws SQLException {
        Dao<ModuleHistoryInfo, Long> dao = MamOpenHelper.getByEmpId(context, MamSdk.empId()).getDao(ModuleHistoryInfo.class);
        // Passing false to orderBy sorts descending on lastTime, and limit caps the rows, so
        // totalItems 5 over 12 stored rows yields the 5 latest.
        return dao.queryBuilder().orderBy("lastTime", false).limit((long) totalItems).query();
    }
}
