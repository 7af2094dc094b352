/*
 * Maps a file-index row to a category string from its "suffix" and "mimeType" entries, which
 * FileIndexManager.saveFile fills in before storing the result as "type". Suffix checks run first
 * and decide audio and video. MIME checks then decide image and document. Anything else gives
 * null, which queryByTypes matches through "type is null".
 */
package com.drarezo.fileindex

import android.content.ContentValues
import android.support.v4.content.MimeTypeFilter
import java.util.Locale

object FileTypeResolver {
    val document: String = "doc"
    val image: String = "image"
    val video: String = "video"
    val audio: String = "audio"

    fun resolveType(contentValues: ContentValues): String? {
        val suffix = contentValues.getAsString("suffix")
        val mimeType = contentValues.getAsString("mimeType")
        //首先根据后缀名匹配，匹配不上再根据mineType匹配
        when (suffix?.lowercase(Locale.getDefault())) {
            "rm", "aac", "ape", "mp3", "ogg", "wav", "alac", "flac" -> {
                return audio
            }

            "avi", "mp4" -> return video
        }
        if (mimeType != null) {
            if (MimeTypeFilter.matches(mimeType, "image/*")) {
                return image
            }
            if (mimeType.startsWith("application/vnd.openxmlformats-officedocument")) {
                return document
            }
            when (mimeType) {
                "application/vnd.ms-powerpoint",
                "application/vnd.ms-excel",
                "application/pdf",
                "application/msword",
                "text/plain" -> return document
            }
        }
        // Also reached when both entries are null.
        return null
    }
}
