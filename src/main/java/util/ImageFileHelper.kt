/*
 * Resolves the app's storage directory, using external app files when available and internal files
 * otherwise. Also turns picked image Uris into file paths.
 */
package util

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File

/**
 * 应用的图片与下载目录，头像裁剪输出文件
 */
object ImageFileHelper {
    const val uploadFileName = "avatar.jpg"

    /** 以分隔符结尾 */
    fun getDirectory(context: Context): String =
        (context.getExternalFilesDir(null) ?: context.filesDir).absolutePath + File.separator

    /**
     * Every call returns the same path, so a new avatar crop overwrites the previous one.
     */
    fun createImageFile(context: Context): File = File(getDirectory(context) + uploadFileName)

    /** file:// 直接取路径，content:// 查询媒体库 */
    fun getRealPath(context: Context, uri: Uri): String? {
        if (uri.scheme == "file") return uri.path
        // A content Uri is resolved by reading the media store's data column. A null cursor or an
        // empty result gives null.
        return context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }
    }
}
