package com.drarezo.fileindex

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import android.webkit.MimeTypeMap
import com.drarezo.log.MLog
import com.drarezo.util.FileUtils
import java.io.File
import java.util.Locale

object FileIndexManager {
    /**
     * Only indexes an existing regular file. A null path, a missing file or a directory is
     * ignored.
     */
    fun saveFile(context: Context, empId: String, fileName: String?, path: String?, source: String?, thumb: String?) {
        if (path == null) return
        val contentValues = ContentValues()
        val file = File(path)
        if (file.exists() && !file.isDirectory) {
            var name = fileName
            // A null or empty fileName falls back to the file's own name.
            if (TextUtils.isEmpty(fileName)) {
                name = file.name
            }
            val suffix = FileUtils.getSuffix(name)
            contentValues.put("name", name)
            contentValues.put("suffix", suffix)
            contentValues.put("source", source)//我的会话or群聊
            contentValues.put("thum", thumb)
            contentValues.put("path", path)
            contentValues.put("createTime", file.lastModified())
            contentValues.put("updateTime", System.currentTimeMillis())
            contentValues.put("ignoreCaseName", name?.lowercase(Locale.getDefault()))
            contentValues.put("size", file.length())
            contentValues.put("mimeType", MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix))
            // resolveType reads suffix and mimeType from these values, so both must be put before
            // this line.
            contentValues.put("type", FileTypeResolver.resolveType(contentValues))
            val uri = FileIndexProvider.getUri(context, "fileIndex", empId)
            MLog.i("FileIndex save:$contentValues")
            // Matches on the exact path, which is the same key deleteByPath uses.
            context.contentResolver.update(uri, contentValues, "path=?", arrayOf<String?>(path))
        }
    }

    fun deleteByPath(context: Context, empId: String, path: String) {
        val uri = FileIndexProvider.getUri(context, "fileIndex", empId)
        MLog.i("FileIndex delete:$path")
        context.contentResolver.delete(uri, "path=?", arrayOf<String?>(path))
    }

    fun clearDirectory(dirPath: String) {

    }

    /**
     * 按种类查询文件，并按照createTime排序
     * */
    fun queryByTypes(context: Context, empId: String, vararg types: String?): Cursor? {
        val uri = FileIndexProvider.getUri(context, "fileIndex", empId)
        val stringBuilder = StringBuilder()
        // Builds one clause per type joined by " or ". A null type uses "type is null" because
        // "type=?" never matches NULL in SQL and a null argument cannot be bound. For example,
        // ("doc", null) gives "type=? or type is null ". No types gives an empty selection.
        var i = 0;
        for (type in types) {
            if (i != 0) {
                stringBuilder.append(" or ")
            }
            if (type == null) {
                stringBuilder.append("type is null ")
            } else {
                stringBuilder.append("type=? ")
            }
            i++
        }
        MLog.i("FileIndex query selection:$stringBuilder , types:$types , sortOrder:createTime DESC")
        // The non-null types are the argument list, so the values stay in the same order as the
        // placeholders.
        return context.contentResolver.query(uri, null, stringBuilder.toString(), types.filterNotNull().toTypedArray(), "createTime DESC")
    }


    /**
     * 按会话来区分文件，如：mysend：我的文件，group_<群id>：某群
     * */
    fun deleteBySource(context: Context, empId: String, source: String) {
        val uri = FileIndexProvider.getUri(context, "fileIndex", empId)
        MLog.i("FileIndex deleteBySource:$source")
        // Removes every row with this source, for example all files of one group.
        context.contentResolver.delete(uri, "source=?", arrayOf<String?>(source))
    }
}
