package com.branoro.map.sdk.database.dao;

import android.content.Context;

import com.drarezo.mam.MamSdk;
import com.j256.ormlite.dao.Dao;
import com.branoro.map.sdk.database.MamOpenHelper;
import com.branoro.map.sdk.model.CategoryInfo;

import java.sql.SQLException;
import java.util.List;

public class CategoryDao {
    private static CategoryDao instance;
    private Context context;

    private CategoryDao(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CategoryDao getInstance(Context context) {
        if (instance == null) {
            instance = new CategoryDao(context);
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    private Dao<CategoryInfo, String> getDao() throws SQLException {
        return MamOpenHelper.getByEmpId(context, MamSdk.empId()).getDao(CategoryInfo.class);
    }

    public void createOrUpdate(CategoryInfo category) throws SQLException {
        getDao().createOrUpdate(category);
    }

    public List<CategoryInfo> queryAll() throws SQLException {
        return getDao().queryForAll();
    }
}
