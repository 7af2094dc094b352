/*
 * A process-wide singleton that saves the signed-in MapUserInfo through ORMLite, looking up the
 * helper for MamSdk.empId() on every write.
 */
package com.branoro.map.sdk.database.dao;

import android.content.Context;

import com.drarezo.mam.MamSdk;
import com.j256.ormlite.dao.Dao;
import com.branoro.map.sdk.database.MamOpenHelper;
import com.branoro.map.sdk.model.MapUserInfo;

import java.sql.SQLException;

public class UserDao {
    private static UserDao instance;
    private Context context;

    private UserDao(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UserDao getInstance(Context context) {
        if (instance == null) {
            instance = new UserDao(context);
        }
        // Each call swaps in the caller's application context, so the singleton never keeps an
        // activity.
        instance.context = context.getApplicationContext();
        return instance;
    }

    private Dao<MapUserInfo, String> getDao() throws SQLException {
        return MamOpenHelper.getByEmpId(context, MamSdk.empId()).getDao(MapUserInfo.class);
    }

    public void createOrUpdate(MapUserInfo user) throws SQLException {
        // createOrUpdate inserts when no row has this uid yet and updates that row otherwise, so
        // repeated sign-ins of one user keep a single row.
        getDao().createOrUpdate(user);
    }
}
