package com.branoro.map.sdk.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One opening of a module, newest first in ModuleHistoryDao.queryForLastTime.
 */
@DatabaseTable(tableName = "module_history")
public class ModuleHistoryInfo {
    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField
    private String identifier;
    @DatabaseField
    private long lastTime;

    public ModuleHistoryInfo() {
    }
}
