/*
 * Draws its text run at the fixed pixel size fontSizePx and centres it vertically between the
 * line's top and bottom, instead of on the shared baseline. getSize and draw each build a copy of
 * the host paint at that size, so the width and the drawing agree and the original paint is not
 * changed.
 */
package com.cylenor.weight

import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import android.text.style.ReplacementSpan

class VerticalCenterSpan(private val fontSizePx: Float) : ReplacementSpan() {
    // 提供自定义 TextPaint，避免影响文本的其他部分
    private fun getCustomTextPaint(paint: Paint): TextPaint {
        // 复制原 Paint 并设置字体大小
        val customPaint = TextPaint(paint)
        customPaint.textSize = fontSizePx // 设置字体大小
        return customPaint
    }

    // 绘制文本 (手动计算垂直居中位置)
    override fun draw(
        canvas: Canvas, text: CharSequence, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        // The baseline is moved by the gap between the text's own centre and the line's centre, in
        // Int arithmetic. Example: top 0, bottom 60, y 45, ascent -30, descent 8 gives (90-22)/2 -
        // 60/2 = 4, so yPos is 41.
        val textToDraw = text.subSequence(start, end)
        val customPaint = getCustomTextPaint(paint) // 使用自定义 Paint

        // 获取字体度量
        val fontMetrics = customPaint.fontMetricsInt

        // 计算需要绘制的文本垂直居中位置
        val yPos = y - ((y + y + fontMetrics.ascent + fontMetrics.descent) / 2 - (bottom + top) / 2).toFloat()

        // 绘制文本
        canvas.drawText(textToDraw.toString(), x, yPos, customPaint)
    }

    // 返回计算好的文本大小
    override fun getSize(
        paint: Paint, text: CharSequence, start: Int, end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        val textToDraw = text.subSequence(start, end)

        val customPaint = getCustomTextPaint(paint) // 使用自定义 Paint
        // fm is left as it is, so the line height still comes from the surrounding text. The width
        // is cut to an Int.
        return customPaint.measureText(textToDraw.toString()).toInt() // 返回宽度
    }
}
