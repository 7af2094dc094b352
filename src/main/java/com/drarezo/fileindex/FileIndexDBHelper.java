/*
 * Opens a per-employee database through ORMLite over WCDB with SQLCipher settings and creates the
 * FileIndex table on first open. saveFileIndex acts as an upsert: it inserts when no row has the
 * given path, otherwise it updates the matching rows. One helper is kept per process, so the empId
 * of the first getHelper call fixes the database file for every later call.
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

public class FileIndexDBHelper extends OrmLiteCipherSqliteOpenHelper {
    /**
     * Format pattern for the file name; empId "42" gives "file_index_42.db".
     */
    public static final String DATABASE_NAME = "file_index_%s.db";
    public static final int VERSION = 1;

    private static FileIndexDBHelper helper;

    public FileIndexDBHelper(Context context, String databaseName,
                              int databaseVersion) {
        // The cipher spec sets a page size of 1024 and SQLCipher version-3 settings.
        super(context, databaseName, null,new SQLiteCipherSpec().setPageSize(1024).setSQLCipherVersion(3), null, databaseVersion, null);
    }

    @Override
    public void onCreate(SQLiteDatabase database,
                         ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, FileIndex.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Raising VERSION makes this method run, and it changes nothing in the schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database,
                          ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }

    /**
     * Synchronized so concurrent first calls share one helper; later calls ignore both context and
     * empId.
     */
    public synchronized static FileIndexDBHelper getHelper(Context context, String empId) {
        if (helper == null) {
            helper = new FileIndexDBHelper(context, String.format(DATABASE_NAME, empId), VERSION);
        }
        return helper;
    }

    /**
     * 添加索引
     */
    public long saveFileIndex(ContentValues contentValues) {
        // Uses the row's own path as the update key, so a second save for the same path updates
        // that row.
        return saveFileIndex(contentValues, FileIndexTable.PATH + "=?", new String[]{contentValues == null ? null : contentValues.getAsString(FileIndexTable.PATH)});
    }
    public int deleteFileIndex(String whereClause, String[] whereArgs){
        return getWritableDatabase().delete(FileIndexTable.TABLE_FILE_INDEX, whereClause, whereArgs);
    }
    /**
     * A null ContentValues returns 0. With a "path" key and no stored row for it, the row is
     * inserted and 1 or 0 is returned. In every other case (row found, no path key, or the lookup
     * throwing SQLException) the matching rows are updated with CONFLICT_REPLACE and their count
     * is returned.
     */
    public int saveFileIndex(ContentValues contentValues, String whereClause, String[] whereArgs) {
        boolean successful = false;
        if(contentValues == null){
            return 0;
        }
        if(contentValues.containsKey("path")) {
            String path = contentValues.getAsString("path");
            try {
                Dao<FileIndex, String> dao = getDao(FileIndex.class);
                List<FileIndex> fileIndexList = dao.queryForEq(FileIndexTable.PATH, path);
                if(fileIndexList == null || fileIndexList.isEmpty()){
                    successful = getWritableDatabase().insert(FileIndexTable.TABLE_FILE_INDEX, null, contentValues) > 0;
                    return successful?1:0;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return getWritableDatabase().updateWithOnConflict(FileIndexTable.TABLE_FILE_INDEX, contentValues, whereClause, whereArgs, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
