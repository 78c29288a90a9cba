/*
 * Converts dp to px and px to sp, rounding by adding 0.5 before truncating.
 */
package util

import android.content.Context

/**
 * 尺寸换算
 */
object DimensionUtils {
    fun dp2px(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    fun px2sp(context: Context, px: Int): Int = (px / context.resources.displayMetrics.scaledDensity + 0.5f).toInt()
}
