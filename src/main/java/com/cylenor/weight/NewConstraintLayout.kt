/*
 * A ConstraintLayout that drops the left, top and right system-window insets and keeps only the
 * bottom one. This lets content be pushed up by the inset at the bottom edge, such as the soft
 * keyboard, while still extending under the top bar. Both the legacy fitSystemWindows path and the
 * onApplyWindowInsets path apply the same rule.
 */
package com.cylenor.weight

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.WindowInsets
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * 适配键盘
 */
class NewConstraintLayout : ConstraintLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The Rect is changed in place before super reads it, so super only ever sees the bottom
     * inset.
     */
    override fun fitSystemWindows(insets: Rect): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            insets.left = 0
            insets.top = 0
            insets.right = 0
        }
        return super.fitSystemWindows(insets)
    }

    /**
     * Inside the branch, the result from super for the bottom-only insets is returned. Otherwise,
     * the incoming insets come back unchanged without calling super.
     */
    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets? {
        var insets = insets
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            insets = super.onApplyWindowInsets(
                insets.replaceSystemWindowInsets(
                    0,
                    0, 0, insets.systemWindowInsetBottom
                )
            )
        }
        return insets
    }
}
