/*
 * Builds a settings-style row by inflating a label-bar layout into this LinearLayout, then reads
 * every styled attribute once in init to set up the title, right title, content, subtitle, icons,
 * arrow, padding and subtitle position. After that, the nullable string properties and the setters
 * change single child views through the shared binding. For the string properties, null hides the
 * child view, and any other value shows it and sets its text. The icon size read at construction
 * is kept in fields because the URL icon loader reuses it. Text sizes are resolved to pixels from
 * the attributes and applied with COMPLEX_UNIT_PX.
 */
package com.cylenor.weight

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.cylenor.ktx.gone
import com.cylenor.ktx.setDrawableStart
import com.cylenor.ktx.setImageRes
import com.cylenor.ktx.visible
import com.cylenor.xingmengkeji.R
import databinding.LayoutLabelBarBinding
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.signature.ObjectKey
import res.StyleableIds
import util.DimensionUtils

/**
 * Row widget configured from StyleableIds.LabelBarView attributes.
 */
class LabelBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Shared by all instances. Every constructor overwrites both values using its own context's
     * density, so the most recently built view decides what any other reader sees.
     */
    companion object {
        var SUB_TITLE_DEF_VALUE = 0
        var TITLE_SIZE_DEF_VALUE = 0
    }

    /**
     * Binding of the inflated row. It is assigned first in init, before any child view is touched,
     * and is public so callers can reach the child views directly.
     */
    val mBinding: LayoutLabelBarBinding
    /**
     * Holds a pixel size, or WRAP_CONTENT (-2) when the attribute is unset. It is kept after init
     * because setIcon(url) passes it and icoHeight to Glide as the override size.
     */
    private var icoWidth = 0
    private var icoHeight = 0
    /**
     * This and titleRightBg are stored as fields but are only applied to views during init.
     */
    private var labSubtitleBg: Drawable? = null
    private var titleRightBg: Drawable? = null

    init {
        // Inflated with attachToRoot false and then added explicitly, so the binding's root
        // becomes this view's child.
        val v = LayoutInflater.from(context).inflate(R.layout.layout_lablebar, this, false)
        mBinding = LayoutLabelBarBinding.bind(v)
        addView(mBinding.root)
        val typedArray = context.obtainStyledAttributes(attrs, StyleableIds.LabelBarView)
        // With the default 0, the vertical padding is left alone unless the horizontal margin is
        // set.
        val marginVertical = typedArray.getDimension(
            R.styleable.LabelBarView_labMarginVertical,
            0.0f
        ).toInt()
        // -1 marks "unset". The later >= 0 checks treat 0 as a real value.
        val marginHorizontal =
            typedArray.getDimension(R.styleable.LabelBarView_labMarginHorizontal, -1f)
                .toInt()

        // Uses the same -1 sentinel. An explicit 0 still overrides the layout's start margin on
        // titleRight.
        val marginStart = typedArray.getDimension(R.styleable.LabelBarView_labTitleRightMarginStart, -1f)
            .toInt()
        val labIco =
            typedArray.getDrawable(R.styleable.LabelBarView_labIco)
        icoWidth =
            typedArray.getDimensionPixelSize(R.styleable.LabelBarView_labIcoWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        icoHeight =
            typedArray.getDimensionPixelSize(R.styleable.LabelBarView_labIcoHeight, ViewGroup.LayoutParams.WRAP_CONTENT)
        val bold = typedArray.getBoolean(R.styleable.LabelBarView_labTitleBold, false)
        // The style ints are passed straight to setTypeface as Typeface styles, where 0 is NORMAL.
        val labTitleStyle = typedArray.getInt(R.styleable.LabelBarView_labTitleStyle, 0)
        val labTRightStyle = typedArray.getInt(R.styleable.LabelBarView_labTitleRightStyle, 0)
        val labSubtitleStyle =
            typedArray.getInt(R.styleable.LabelBarView_labSubtitleStyle, 0)
        val arrowsIcon =
            typedArray.getDrawable(R.styleable.LabelBarView_labArrows)
        val labelBg = typedArray.getDrawable(R.styleable.LabelBarView_labBackground)
        val labSubtitleImg = typedArray.getDrawable(R.styleable.LabelBarView_labSubtitleImg)
        val labSubtitleDrawableRight =
            typedArray.getDrawable(R.styleable.LabelBarView_labSubtitleDrawableRight)
        // Every colour defaults to 0, and the code treats 0 as "not set". A fully transparent
        // colour given as an attribute is therefore ignored.
        val titleColor = typedArray.getColor(R.styleable.LabelBarView_labTitleColor, 0)
        val titleStr = typedArray.getString(R.styleable.LabelBarView_labTitle)
        // Default sizes are pixels from dp2px, like the attribute sizes.
        TITLE_SIZE_DEF_VALUE = DimensionUtils.dp2px(context, 14)
        // When the attribute is absent, this is 14dp in pixels, for example 42px at density 3.
        val titleSize = typedArray.getDimension(
            R.styleable.LabelBarView_labTitleSize,
            TITLE_SIZE_DEF_VALUE.toFloat()
        )
        // Only a positive value is applied, so the -1 default leaves the layout's max width.
        val titleMaxWidth = typedArray.getDimension(R.styleable.LabelBarView_labTitleMaxWidth, -1f)
        val labTitleMaxLines = typedArray.getInteger(R.styleable.LabelBarView_labTitleMaxLines, 1)
        val labTRightColor = typedArray.getColor(R.styleable.LabelBarView_labTitleRightColor, 0)
        val labTRightStr = typedArray.getString(R.styleable.LabelBarView_labTitleRight)
        val labRightSize = typedArray.getDimension(
            R.styleable.LabelBarView_labTitleRightSize,
            TITLE_SIZE_DEF_VALUE.toFloat()
        )
        this.titleRightBg = typedArray.getDrawable(R.styleable.LabelBarView_labTitleRightBg)
        val contentColor = typedArray.getColor(R.styleable.LabelBarView_labContentColor, 0)
        val content = typedArray.getString(R.styleable.LabelBarView_labContent)
        val contentSize = typedArray.getDimension(
            R.styleable.LabelBarView_labContentSize,
            TITLE_SIZE_DEF_VALUE.toFloat()
        )
        val labSubtitleColor =
            typedArray.getColor(R.styleable.LabelBarView_labSubtitleColor, 0)
        val subtitle = typedArray.getString(R.styleable.LabelBarView_labSubtitle)
        // Read as a plain float, not a dimension, and written to the container's horizontal bias.
        val labSubtitleToTitleMargin =
            typedArray.getFloat(R.styleable.LabelBarView_labSubtitleToTitleMargin, 3.35f)
        this.labSubtitleBg = typedArray.getDrawable(R.styleable.LabelBarView_labSubtitleBg)
        // The subtitle falls back to 12dp in pixels, for example 36px at density 3.
        SUB_TITLE_DEF_VALUE = DimensionUtils.dp2px(context, 12)
        val labSubtitleSize = typedArray.getDimension(
            R.styleable.LabelBarView_labSubtitleSize,
            SUB_TITLE_DEF_VALUE.toFloat()
        )
        val showArrowsIcon = typedArray.getBoolean(R.styleable.LabelBarView_labShowArrows, false)
        // Recycled only after the last attribute read. Nothing below touches typedArray.
        typedArray.recycle()
        // Without the attribute, the arrow keeps whatever drawable the layout gives it.
        if (arrowsIcon != null) mBinding.arrows.setImageDrawable(arrowsIcon)
        if (labelBg != null) {
            mBinding.labelBar.background = labelBg
        }
        if (titleMaxWidth > 0) mBinding.title.maxWidth = titleMaxWidth.toInt()
        // A baseline typeface only: the bold/style branch further down replaces it.
        mBinding.title.typeface = Typeface.SANS_SERIF
        mBinding.title.maxLines = labTitleMaxLines
        // Applied to the layout params already attached to titleRight, so the next layout pass
        // picks it up.
        if (marginStart >= 0) {
            val titleRightParams = mBinding.titleRight.layoutParams as ConstraintLayout.LayoutParams
            titleRightParams.setMarginStart(marginStart)
        }
        //设置margin
        if (marginVertical != 0 || marginHorizontal >= 0) {
            // An unset horizontal margin keeps the layout's side padding.
            val horizontal = if (marginHorizontal >= 0) marginHorizontal else mBinding.labelBar.paddingLeft
            // Example: labMarginHorizontal unset (-1) and labMarginVertical 24px gives padding
            // (paddingLeft, 24, paddingLeft, 24). The right side takes the left padding value as
            // well.
            mBinding.labelBar.setPadding(horizontal, marginVertical, horizontal, marginVertical)
        }
        //设置图标
        if (labIco != null) {
            // The icon is made visible only when a drawable is given. Otherwise the layout's own
            // visibility stays.
            mBinding.ico.visibility = View.VISIBLE
            mBinding.ico.setImageDrawable(labIco)
        }
        // The size is applied even when no icon drawable was given.
        val layoutParams = mBinding.ico.layoutParams
        layoutParams.width = icoWidth
        layoutParams.height = icoHeight
        mBinding.ico.layoutParams = layoutParams
        if (labSubtitleImg != null) {
            mBinding.subtitleImg.visibility = View.VISIBLE
            mBinding.subtitleImg.setImageDrawable(labSubtitleImg)
        }
        if (labSubtitleDrawableRight != null) {
            // Despite the attribute name, the drawable goes through setDrawableStart, together
            // with 5dp converted to pixels.
            mBinding.subtitle.setDrawableStart(labSubtitleDrawableRight, DimensionUtils.dp2px(this.context, 5))
        }
        //设置标题
        if (titleStr != null) {
            mBinding.title.text = titleStr
        }
        // Bold takes priority: it uses the medium sans-serif family with NORMAL style, and
        // labTitleStyle is ignored.
        if (bold) {
            mBinding.title.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        } else {
            mBinding.title.setTypeface(Typeface.SANS_SERIF, labTitleStyle)
        }
        mBinding.titleRight.setTypeface(Typeface.SANS_SERIF, labTRightStyle)
        mBinding.subtitle.setTypeface(Typeface.SANS_SERIF, labSubtitleStyle)
        // titleRight is shown only when text is given. The title, by contrast, only gets its text,
        // and its visibility stays as in the layout.
        if (labTRightStr != null) {
            mBinding.titleRight.text = labTRightStr
            mBinding.titleRight.visibility = View.VISIBLE
        }
        if (this.titleRightBg != null) {
            mBinding.titleRight.background = this.titleRightBg
        }
        //设置右边文案
        if (content != null) {
            // Content is shown only when the attribute provides text.
            mBinding.content.visibility = View.VISIBLE
            mBinding.content.text = content
        }
        if (contentColor != 0) {
            mBinding.content.setTextColor(contentColor)
        }
        // The sizes are read as pixels already.
        mBinding.content.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize)
        if (titleColor != 0) mBinding.title.setTextColor(titleColor)
        if (labTRightColor != 0) mBinding.titleRight.setTextColor(labTRightColor)
        mBinding.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize)
        mBinding.titleRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, labRightSize)
        //设置标签
        if (subtitle != null) {
            // Only the text is set here; the subtitle's visibility stays as the layout defines it,
            // unlike the subtitle property setter.
            mBinding.subtitle.text = subtitle
        }
        if (this.labSubtitleBg != null) {
            mBinding.subtitle.background = this.labSubtitleBg
        }
        if (labSubtitleColor != 0) {
            mBinding.subtitle.setTextColor(labSubtitleColor)
        }
        mBinding.subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, labSubtitleSize)

        // Unlike the icons, the arrow is always forced to a visibility, and it is GONE unless
        // labShowArrows is true.
        mBinding.arrows.visibility = if (showArrowsIcon) View.VISIBLE else View.GONE//箭头视隐
        val containerParams = mBinding.container.layoutParams as ConstraintLayout.LayoutParams
        containerParams.horizontalBias = labSubtitleToTitleMargin //标签相对左部百分比
        // The params are assigned back so the view requests a new layout with the changed bias.
        mBinding.container.layoutParams = containerParams
    }

    /**
     * The backing field holds only what a caller last assigned. Content supplied through
     * attributes in init does not go through this setter, so reading the property returns null
     * until it is set.
     */
    var contentStr: String? = null
        set(contentStr) {
            field = contentStr
            if (contentStr == null) {
                mBinding.content.visibility = View.GONE
            } else {
                mBinding.content.visibility = View.VISIBLE
                mBinding.content.text = contentStr
            }
        }
    /**
     * Same null-hides, non-null-shows rule as contentStr, applied to the subtitle TextView.
     */
    var subtitle: String? = null
        set(subtitle) {
            field = subtitle
            if (subtitle == null) {
                mBinding.subtitle.visibility = View.GONE
            } else {
                mBinding.subtitle.visibility = View.VISIBLE
                mBinding.subtitle.text = subtitle
            }
        }
    /**
     * Same rule for the title. Clearing it with null makes the title GONE, not just empty.
     */
    var titleStr: String? = null
        set(titleStr) {
            field = titleStr
            if (titleStr == null) {
                mBinding.title.visibility = View.GONE
            } else {
                mBinding.title.visibility = View.VISIBLE
                mBinding.title.text = titleStr
            }
        }
    /**
     * Same rule for the right title.
     */
    var titleRightStr: String? = null
        set(titleRightStr) {
            field = titleRightStr
            if (titleRightStr == null) {
                mBinding.titleRight.visibility = View.GONE
            } else {
                mBinding.titleRight.visibility = View.VISIBLE
                mBinding.titleRight.text = titleRightStr
            }
        }

    /**
     * 换行
     * @param tv TextView
     * @return String
     */
    private fun autoSplitText(tv: TextView): String {
        val rawText = tv.text.toString() //原始文本
        val tvPaint: TextPaint = tv.paint //paint，包含字体等信息
        val tvWidth = (tv.width - tv.paddingLeft - tv.paddingRight).toFloat() //控件可用宽度

        //将原始文本按行拆分
        val rawTextLines = rawText.replace("\r".toRegex(), "").split("\n".toRegex())
            .dropLastWhile { it.isEmpty() }.toTypedArray()
        val sbNewText = StringBuilder()
        for (rawTextLine in rawTextLines) {
            if (tvPaint.measureText(rawTextLine) <= tvWidth) {
                //如果整行宽度在控件可用宽度之内，就不处理了
                sbNewText.append(rawTextLine)
            } else {
                //如果整行宽度超过控件可用宽度，则按字符测量，在超过可用宽度的前一个字符处手动换行
                var lineWidth = 0f
                var cnt = 0
                while (cnt != rawTextLine.length) {
                    val ch = rawTextLine[cnt]
                    lineWidth += tvPaint.measureText(ch.toString())
                    if (lineWidth <= tvWidth) {
                        sbNewText.append(ch)
                    } else {
                        sbNewText.append("\n")
                        lineWidth = 0f
                        --cnt
                    }
                    ++cnt
                }
            }
            sbNewText.append("\n")
        }

        //把结尾多余的\n去掉
        if (!rawText.endsWith("\n")) {
            sbNewText.deleteCharAt(sbNewText.length - 1)
        }
        return sbNewText.toString()
    }

    /**
     * Null while the icon has no drawable.
     */
    val labIco: Drawable?
        get() = mBinding.ico.drawable

    /**
     * 设置箭头图标
     *
     * @param ico Int
     */
    fun setArrowsIcon(ico: Int) {
        // A resource id of 0 is ignored, keeping the current arrow drawable.
        if (ico == 0) return
        mBinding.arrows.setImageResource(ico)
    }

    /**
     * Takes a resource id, so it does not override View.setBackground(Drawable). It styles the
     * inner labelBar, not this LinearLayout.
     */
    fun setBackground(resId: Int) {
        mBinding.labelBar.setBackgroundResource(resId)
    }

    /**
     * Sets the content colour unconditionally, including 0, unlike the init path, which skips 0.
     */
    fun setContentColor(@ColorInt color: Int) {
        mBinding.content.setTextColor(color)
        postInvalidate()
    }

    fun setHasArrows(hasArrows: Boolean) {
        mBinding.arrows.visibility = if (hasArrows) View.VISIBLE else View.GONE
    }

    /**
     * Behaves the same as setLabIco: it shows the icon and sets the resource directly.
     */
    fun setIcon(resId: Int) {
        mBinding.ico.visibility = View.VISIBLE
        mBinding.ico.setImageResource(resId)
    }

    /**
     * Glide resizes to the icoWidth and icoHeight read from attributes, then centre-crops into the
     * icon.
     */
    fun setIcon(url: String) {
        mBinding.ico.visibility = VISIBLE
        Glide.with(context)
            .load(url)
            .override(icoWidth, icoHeight)
            .centerCrop()
            .into(mBinding.ico)
    }

    fun setLabIco(drawableRes: Int) {
        mBinding.ico.visibility = View.VISIBLE
        mBinding.ico.setImageResource(drawableRes)
    }

    /**
     * The same listener receives taps on both the subtitle image and the subtitle text.
     */
    fun setSubImgClick(onClickListener: OnClickListener) {
        mBinding.subtitleImg.setOnClickListener(onClickListener)
        mBinding.subtitle.setOnClickListener(onClickListener)
    }

    /**
     * Passing 0 clears the start drawable instead of looking up a resource.
     */
    fun setSubtitleDrawableStart(@DrawableRes drawableRes: Int) {
        mBinding.subtitle.setDrawableStart(if(drawableRes == 0) null else ContextCompat.getDrawable(context, drawableRes), DimensionUtils.dp2px(context, 5))
    }

    fun setSubtitleImg(resId: Int, size: Int) {
        // Any id of 0 or below hides the image and returns before loading.
        if (resId <= 0) {
            mBinding.subtitleImg.gone()
            return
        }
        mBinding.subtitleImg.visible()
        mBinding.subtitleImg.setImageRes(resId)
        // Glide then loads the same resource at size by size pixels, centre-cropped, into the
        // image.
        Glide.with(context)
            .load(resId)
            .override(size, size)
            .centerCrop()
            .into(mBinding.subtitleImg)
    }

    /**
     * Visibility is not changed here. The launcher icon is shown only as a placeholder while the
     * URL loads.
     */
    fun setSubtitleImg(url: String, size: Int) {
        Glide.with(context)
            .load(url)
            .placeholder(R.mipmap.ic_launcher)
            .override(size, size)
            .centerCrop()
            .into(mBinding.subtitleImg)
    }

    /**
     * The crop runs before the rounding, so corners are rounded on the square size by size result.
     * The time-based signature gives each call a new cache key, so the image is fetched again
     * instead of coming from Glide's cache for an earlier call.
     */
    fun setSubtitleImg(url: String, size: Int, radius: Int, resId: Int = R.mipmap.ic_launcher) {
        Glide.with(context)
            .load(url)
            .placeholder(resId)
            .override(size, size)
            .transform(
                CenterCrop(),
                RoundedCorners(radius)
            )
            .signature(ObjectKey(System.currentTimeMillis()))
            .into(mBinding.subtitleImg)
    }

    fun setTitleColor(@ColorInt color: Int) {
        mBinding.title.setTextColor(color)
        postInvalidate()
    }

    /**
     * Values of 0 or below are ignored, keeping the previous max width.
     */
    fun setTitleMaxWidth(maxWidth: Int) {
        if (maxWidth > 0) {
            mBinding.title.maxWidth = maxWidth
        }
    }

    /**
     * Sets the subtitle text colour with no zero check, unlike init.
     */
    fun setTvSubtitleColor(color: Int) {
        mBinding.subtitle.setTextColor(color)
    }
}
