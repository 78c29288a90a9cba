/*
 * View and text helpers: visibility toggles, a start compound drawable, coloured and clickable
 * text ranges, and a left-to-right gradient background with rounded corners.
 */
package com.cylenor.ktx

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/** 左侧图标，drawable 为 null 时清除 */
fun TextView.setDrawableStart(drawable: Drawable?, padding: Int) {
    // setCompoundDrawablesRelative draws only drawables whose bounds are set, so the intrinsic
    // size is used here.
    drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
    // Start means left in LTR layouts and right in RTL layouts. The other three sides are cleared.
    setCompoundDrawablesRelative(drawable, null, null, null)
    compoundDrawablePadding = padding
}

fun ImageView.setImageRes(@DrawableRes res: Int) {
    setImageResource(res)
}

/** 给 text 的 [start, end) 着色 */
fun View.highlightSpan(text: SpannableString, start: Int, end: Int, color: Int) {
    // Colours the given text in place for indexes start up to, but not including, end.
    text.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
}

/** 返回 [start, end) 可点击、无下划线的文本，由调用方设置到 TextView */
fun TextView.setClickSpan(text: CharSequence, start: Int, end: Int, onClick: () -> Unit): SpannableString {
    // The input is copied. The receiver TextView is left unchanged, so the caller must set the
    // text and enable link movement for clicks to register.
    val span = SpannableString(text)
    span.setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) = onClick()

        override fun updateDrawState(ds: TextPaint) {
            // Keeps the paint's link colour and removes the underline that ClickableSpan draws by
            // default.
            ds.color = ds.linkColor
            ds.isUnderlineText = false
        }
    }, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    return span
}

/** 渐变圆角背景 */
fun View.setGradient(colors: IntArray, radius: Int) {
    // Replaces any existing background. The colours run left to right, and the radius is in pixels
    // and applies to all four corners.
    background = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors).apply {
        cornerRadius = radius.toFloat()
    }
}
