/*
 * Draws outlined text using a second TextView that is never attached to the hierarchy. It is built
 * from the same attributes, and its paint strokes at 1dp in white. Each draw paints that outline
 * first and then this view's normal text on top. Measure, layout and layout params are passed on
 * to the outline view so its glyphs land in the same place. onMeasure copies this view's text into
 * it whenever the two differ.
 */
package com.cylenor.weight

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.cylenor.xingmengkeji.R
import util.DimensionUtils

class StrokeTextView @JvmOverloads constructor(
    context: Context,
    var attrs: AttributeSet? = null, var defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    /**
     * Not a child of any parent, so this view must drive its measure, layout and draw itself.
     */
    private var outlineTextView: TextView

    override fun onDraw(canvas: Canvas?) {
        outlineTextView.draw(canvas)
        super.onDraw(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Given the same bounds as this view so the stroked glyphs line up under the fill.
        outlineTextView.layout(left, top, right, bottom)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val text = outlineTextView.text
        // keep the outline text in sync with this view's text
        if (text == null || text != this.text) {
            outlineTextView.text = this.text
            // Requests a redraw so the next frame includes the outline of the newly copied text.
            postInvalidate()
        }
        outlineTextView.measure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        super.setLayoutParams(params)
        outlineTextView.layoutParams = params
    }

    init {
        // Built from the same attributes, so it picks up the same text, size and font as this
        // view.
        outlineTextView = TextView(context, attrs, defStyleAttr)
        val outlinePaint = outlineTextView.paint
        outlinePaint.strokeWidth = DimensionUtils.dp2px(this.context, 1).toFloat()
        outlinePaint.style = Paint.Style.STROKE
        outlineTextView.setTextColor(ContextCompat.getColor(context, R.color.color_ffffff))
        // Gravity is copied only once here. Later gravity changes on this view are not passed on.
        outlineTextView.gravity = this.gravity
    }
}
