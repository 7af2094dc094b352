/*
 * ORMLite entity for the fileIndex table, with a generated integer id and a unique path.
 * fromCursor builds an item from a raw cursor by looking up each column by name. Equality and
 * hashing depend on path alone, which matches how the database helper treats path as the row key.
 */
package com.drarezo.fileindex;

import android.database.Cursor;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "fileIndex")
public class FileIndexItem {
    /**
     * Assigned by the database on insert; a new item keeps 0 until it is saved.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(index = true)
    private String name;
    /**
     * Stored next to name in its own indexed column; nothing here derives it from name, so callers
     * must set both.
     */
    @DatabaseField(index = true)
    private String ignoreCaseName;

    @DatabaseField
    private String suffix;

    /**
     * The unique index makes a second insert with the same path fail, which is why insertOrUpdate
     * checks for the path first.
     */
    @DatabaseField(uniqueIndex = true)
    private String path;

    @DatabaseField
    private long size;

    @DatabaseField
    private String source;

    /**
     * Indexed, unlike updateTime, so queries that filter or sort by creation time can use the
     * index.
     */
    @DatabaseField(index = true)
    private long createTime;

    @DatabaseField
    private long updateTime;

    @DatabaseField
    private String mimeType;

    /**
     * Indexed alongside name, ignoreCaseName and createTime; suffix and mimeType are not indexed.
     */
    @DatabaseField(index = true)
    private String type;

    @DatabaseField
    private String thumb;

    /**
     * The cursor must already be positioned on a row. A missing column makes getColumnIndex return
     * -1 and the getter throw, which is caught and yields null. So the whole item is null if any
     * single column is absent.
     */
    public static FileIndexItem fromCursor(Cursor cursor) {
        try {
            FileIndexItem item = new FileIndexItem();
            item.setId(cursor.getInt(cursor.getColumnIndex("id")));
            item.setName(cursor.getString(cursor.getColumnIndex("name")));
            item.setIgnoreCaseName(cursor.getString(cursor.getColumnIndex("ignoreCaseName")));
            item.setSuffix(cursor.getString(cursor.getColumnIndex("suffix")));
            item.setPath(cursor.getString(cursor.getColumnIndex("path")));
            item.setSize(cursor.getLong(cursor.getColumnIndex("size")));
            item.setSource(cursor.getString(cursor.getColumnIndex("source")));
            item.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
            item.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
            item.setMimeType(cursor.getString(cursor.getColumnIndex("mimeType")));
            item.setType(cursor.getString(cursor.getColumnIndex("type")));
            item.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));

            return item;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIgnoreCaseName() {
        return ignoreCaseName;
    }

    public void setIgnoreCaseName(String ignoreCaseName) {
        this.ignoreCaseName = ignoreCaseName;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    /**
     * Two items with the same path are equal even if their ids or other fields differ. Two items
     * with null paths are also equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FileIndexItem item = (FileIndexItem) o;

        return path == null ? item.path == null : path.equals(item.path);
    }

    /**
     * Hashes path alone to stay consistent with equals. A null path hashes to 0.
     */
    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
