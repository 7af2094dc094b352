package com.branoro.map.sdk.database.dao;

import android.content.Context;

import com.drarezo.log.MLog;
import com.drarezo.mam.MamSdk;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.branoro.map.sdk.database.MamOpenHelper;
import com.branoro.map.sdk.model.ModuleInfo;

import java.sql.SQLException;
import java.util.List;

/**
 * The modules of the signed-in employee's database.
 */
public class ModuleDao {
    private static ModuleDao instance;
    private Context context;

    private ModuleDao(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ModuleDao getInstance(Context context) {
        if (instance == null) {
            instance = new ModuleDao(context);
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public Dao<ModuleInfo, String> getDao() throws SQLException {
        return MamOpenHelper.getByEmpId(context, MamSdk.empId()).getDao(ModuleInfo.class);
    }

    public ModuleInfo queryForIdentifier(String identifier) throws SQLException {
        return getDao().queryForId(identifier);
    }

    /**
     * Failures are only logged: this runs inside download callbacks.
     */
    public void setState(String identifier, int state) {
        try {
            update("state", state, identifier);
        } catch (SQLException e) {
            MLog.e(e);
        }
    }

    /**
     * Stores the server's fields of the module and lists it again; its local state, installed
     * version and, unless the server gives one, its display type stay.
     */
    public void insertOrUpdate(ModuleInfo module) throws SQLException {
        ModuleInfo stored = queryForIdentifier(module.getIdentifier());
        if (stored != null) {
            module.setState(stored.getState());
            module.setOldVersion(stored.getOldVersion());
            module.setOldBuildNo(stored.getOldBuildNo());
            module.setLastEnterTime(stored.getLastEnterTime());
            if (module.getDisplayType() == 0) module.setDisplayType(stored.getDisplayType());
        }
        module.setDeprecated(false);
        getDao().createOrUpdate(module);
    }

    public void updateVersion(ModuleInfo module) throws SQLException {
        insertOrUpdate(module);
    }

    /** Marks the module as off the server's list. */
    public void deprecate(String identifier) throws SQLException {
        update("deprecated", true, identifier);
    }

    public void deprecateAll() throws SQLException {
        UpdateBuilder<ModuleInfo, String> builder = getDao().updateBuilder();
        builder.updateColumnValue("deprecated", true);
        builder.update();
    }

    /** The modules on the server's list. */
    public List<ModuleInfo> queryAll() throws SQLException {
        return getDao().queryForEq("deprecated", false);
    }

    public List<ModuleInfo> queryForAutoUpdate() throws SQLException {
        return getDao().queryBuilder().where().eq("deprecated", false).and().eq("autoUpdate", true).query();
    }

    public void addFavorite(ModuleInfo module) throws SQLException {
        if (update("displayType", 2, module.getIdentifier()) == 0) {
            module.setDisplayType(2);
            getDao().create(module);
        }
    }

    public void removeFavorite(ModuleInfo module) throws SQLException {
        update("displayType", 1, module.getIdentifier());
    }

    /** The module's version and build become the installed ones. */
    public void convertVersion(ModuleInfo module) throws SQLException {
        UpdateBuilder<ModuleInfo, String> builder = getDao().updateBuilder();
        builder.updateColumnValue("oldVersion", new SelectArg(SqlType.STRING, module.getVersion()))
                .updateColumnValue("oldBuildNo", new SelectArg(SqlType.STRING, module.getBuildNo()))
                .where().eq("identifier", module.getIdentifier());
        builder.update();
    }

    /**
     * Listed modules whose name matches the LIKE pattern (escaped with '\') and that were last
     * entered between lastEnterTime and queryTime.
     */
    public List<ModuleInfo> queryByKeyword(String likePattern, long queryTime, long lastEnterTime) throws SQLException {
        return getDao().queryBuilder().where()
                .raw("`name` LIKE ? ESCAPE '\\'", new SelectArg(SqlType.STRING, likePattern))
                .and().eq("deprecated", false)
                .and().between("lastEnterTime", lastEnterTime, queryTime)
                .query();
    }

    private int update(String column, Object value, String identifier) throws SQLException {
        UpdateBuilder<ModuleInfo, String> builder = getDao().updateBuilder();
        builder.updateColumnValue(column, value).where().eq("identifier", identifier);
        return builder.update();
    }
}
