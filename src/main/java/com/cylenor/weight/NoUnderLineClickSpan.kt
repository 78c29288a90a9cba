/*
 * A clickable text span that opens BrowserActivity with its url when tapped. It draws in the given
 * colour, or in the paint's link colour when no colour is given, and never underlines.
 */
package com.cylenor.weight

import android.content.Intent
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.cylenor.ui.web.BrowserActivity

/**
 * 无下划线的链接
 *
 * @param url 链接地址
 * @param color 字体颜色
 */
open class NoUnderLineClickSpan(
    var url: String,
    var color: Int? = null
) : ClickableSpan() {

    /**
     * 点击事件
     *
     * @param widget
     */
    override fun onClick(widget: View) {
        // The url is passed as an Intent extra under the key "url".
        widget.context.startActivity(Intent(widget.context, BrowserActivity::class.java).putExtra("url", url))
    }

    /**
     * 显示
     *
     * @param ds
     */
    override fun updateDrawState(ds: TextPaint) {
        // Called first so the default link styling is set, then the colour and underline are
        // overridden.
        super.updateDrawState(ds)
        ds.color = color ?: ds.linkColor
        ds.isUnderlineText = false
    }
}
