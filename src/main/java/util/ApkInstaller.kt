/*
 * Hands an APK to the system installer through a content Uri under this app's FileProvider
 * authority, which is the package name plus ".fileprovider".
 */
package util

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

/**
 * 通过 FileProvider 的 content Uri 调起系统安装
 */
object ApkInstaller {
    fun install(context: Context, file: File?, onDone: () -> Unit) {
        // A null or missing file returns quietly, and onDone is not called.
        if (file == null || !file.exists()) return
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        context.startActivity(
            Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        )
        // Runs as soon as the install screen has been started, not after installation finishes.
        onDone()
    }
}
