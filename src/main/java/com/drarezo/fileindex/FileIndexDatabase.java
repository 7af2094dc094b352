/*
 * ORMLite open helper over an SQLCipher database that holds the fileIndex table, one file per user
 * name. insertOrUpdate treats path as the row key: it queries the DAO for the path and inserts a
 * new row if none exists. Otherwise it updates the rows matched by the caller's where clause.
 */
package com.drarezo.fileindex;

import android.content.ContentValues;
import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteCipherSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.tencent.wcdb.database.SQLiteCipherSpec;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.sql.SQLException;
import java.util.List;

public class FileIndexDatabase extends OrmLiteCipherSqliteOpenHelper {
    /**
     * The %s is filled with the user id, so a user id of "42" gives file_index_42.db.
     */
    public static final String DATABASE_NAME = "file_index_%s.db";
    public static final int VERSION = 1;
    private static FileIndexDatabase instance;

    public FileIndexDatabase(Context context, String name, int version) {
        // The page size and cipher version must match those used when the file was created, or the
        // existing database cannot be read.
        super(context, name, null, new SQLiteCipherSpec()
                .setPageSize(1024)
                .setSQLCipherVersion(3), null, version, null);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // Failures are only printed, so a failed create leaves no table and later queries
            // throw.
            TableUtils.createTableIfNotExists(connectionSource, FileIndexItem.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }

    public static synchronized FileIndexDatabase getInstance(Context context, String userId) {
        if (instance == null) {
            instance = new FileIndexDatabase(context, String.format(DATABASE_NAME, userId), VERSION);
        }
        return instance;
    }

    public long insertOrUpdate(ContentValues values) {
        // Keys the update on the path inside values. Values without a path pass a null argument.
        return insertOrUpdate(values, "path=?", new String[]{values == null ? null : values.getAsString("path")});
    }

    public int deleteRows(String where, String[] whereArgs) {
        return getWritableDatabase().delete("fileIndex", where, whereArgs);
    }

    public int insertOrUpdate(ContentValues cv, String where, String[] whereArgs) {
        if (cv == null) {
            return 0;
        }

        if (cv.containsKey("path")) {
            String path = cv.getAsString("path");
            try {
                Dao<FileIndexItem, Integer> dao = getDao(FileIndexItem.class);
                List<FileIndexItem> list = dao.queryForEq("path", path);
                // An insert returns the new row id, or -1 on failure, which is mapped to 1 or 0.
                if (list == null || list.isEmpty()) {
                    long result = getWritableDatabase().insert("fileIndex", null, cv);
                    if (result > 0) {
                        return 1;
                    }
                    return 0;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // Reached when the path already exists, when values has no path, or when the DAO query
        // threw. Returns the number of rows updated.
        return getWritableDatabase().updateWithOnConflict("fileIndex", cv, where, whereArgs, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
