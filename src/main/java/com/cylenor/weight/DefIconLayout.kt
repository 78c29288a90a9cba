/*
 * Compound view that inflates the layout_def_icon icon and title views and styles them from the
 * DefIconLayout XML attributes: icon drawable and size, plus title text, size, style, colour and
 * top margin. Every attribute is read once in the init block, so any later change has to go
 * through mBinding directly.
 */
package com.cylenor.weight

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.cylenor.xingmengkeji.R
import databinding.LayoutDefIconBinding
import res.StyleableIds
import util.DimensionUtils

class DefIconLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * These pixel defaults are ready before init runs, because property initialisers execute in
     * declaration order. The title size defaults to 14 dp and the top margin to 12 dp.
     */
    private var TITLE_SIZE_DEF_VALUE = DimensionUtils.dp2px(context, 14)
    private var TITLE_MARGIN_TOP_DEF_VALUE = DimensionUtils.dp2px(context, 12)

    /**
     * The layout is inflated with no parent and then added in init, which makes its root a child
     * of this layout.
     */
    val mBinding =
        LayoutDefIconBinding.bind(inflate(context, R.layout.layout_def_icon, null))

    private var icoWidth = 0
    private var icoHeight = 0

    init {
        addView(mBinding.root)
        val a: TypedArray = context.obtainStyledAttributes(attrs, StyleableIds.DefIconLayout)
        val src = a.getDrawable(R.styleable.DefIconLayout_defIconSrc)
        // Without a value the icon stays wrap_content.
        icoWidth = a.getDimensionPixelSize(R.styleable.DefIconLayout_defIconWidth, LayoutParams.WRAP_CONTENT)
        icoHeight = a.getDimensionPixelSize(R.styleable.DefIconLayout_defIconHeight, LayoutParams.WRAP_CONTENT)
        val title = a.getString(R.styleable.DefIconLayout_defIconTitle)
        val titleSize = a.getDimension(R.styleable.DefIconLayout_defIconTitleSize, TITLE_SIZE_DEF_VALUE.toFloat())
        val titleStyle = a.getInt(R.styleable.DefIconLayout_defIconTitleStyle, Typeface.NORMAL)
        // 0 is the default meaning no colour was given, and the check below keeps the layout's own
        // text colour in that case.
        val titleColor = a.getColor(R.styleable.DefIconLayout_defIconTitleColor, 0)
        val titleMarginTop = a.getDimension(R.styleable.DefIconLayout_defIconTitleMarginTop, TITLE_MARGIN_TOP_DEF_VALUE.toFloat())
        // The TypedArray is recycled right after the last read and must not be used after this
        // line.
        a.recycle()

        mBinding.ivIcon.layoutParams = mBinding.ivIcon.layoutParams.apply {
            width = icoWidth
            height = icoHeight
        }
        // Without a drawable, the icon keeps whatever visibility the layout gives it.
        if (src != null) {
            mBinding.ivIcon.visibility = View.VISIBLE
            mBinding.ivIcon.setImageDrawable(src)
        }

        // This cast requires tvTitle's parent in layout_def_icon to be a ConstraintLayout.
        mBinding.tvTitle.layoutParams = (mBinding.tvTitle.layoutParams as ConstraintLayout.LayoutParams).apply {
            topMargin = titleMarginTop.toInt()
        }
        mBinding.tvTitle.setTypeface(Typeface.SANS_SERIF, titleStyle)
        mBinding.tvTitle.text = title
        if (titleColor != 0) {
            mBinding.tvTitle.setTextColor(titleColor)
        }
        // The textSize setter takes sp while titleSize was read in pixels, so the value goes
        // through px2sp, and toInt drops any fraction first.
        mBinding.tvTitle.textSize = DimensionUtils.px2sp(context, titleSize.toInt()).toFloat()

    }
}
