/*
 * Reads the full display's pixel size from the system resources, with no Context needed.
 */
package util

import android.content.res.Resources
import android.util.Size

/**
 * 屏幕尺寸（像素）
 */
object DisplayUtils {
    fun screen(): Size = Resources.getSystem().displayMetrics.let { Size(it.widthPixels, it.heightPixels) }
}
