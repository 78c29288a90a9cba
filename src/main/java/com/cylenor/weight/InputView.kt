/*
 * Builds a labelled input row by inflating include_input into this LinearLayout and styling the
 * label and edit box from the InputView attributes read once in init. A TextWatcher attached at
 * the end of init does nothing unless phone style is on. In phone style it rewrites typed text
 * into groups split by a space at indices 3 and 8. The text getter removes those spaces again. The
 * isEdit, leftName and hasPsd setters change the inflated views directly, so mBinding must be
 * assigned before any of them runs.
 */
package com.cylenor.weight

import res.StyleableIds
import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannedString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import util.DimensionUtils
import com.cylenor.xingmengkeji.R
import databinding.IncludeInputBinding

class InputView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {
    // Public binding to the inflated row. Callers can reach leftText and inputEdit directly,
    // bypassing the setters below.
    val mBinding: IncludeInputBinding
    var leftName: String? = null
        set(value) {
            field = value
            mBinding.leftText.text = leftName
        }
    private val hint: String?
    private val content: String?
    var isEdit = true
        set(value) {
            field = value
            if (value) {
                mBinding.inputEdit.isFocusableInTouchMode = true
                mBinding.inputEdit.isFocusable = true
            } else {
                mBinding.inputEdit.isFocusable = false
                mBinding.inputEdit.isFocusableInTouchMode = false
            }
            // requestFocus runs in both branches, once the view is on screen, so building several
            // inputs steals no focus. A non-editable field ends up unfocusable, so the call has no
            // effect on it.
            if (isAttachedToWindow) mBinding.inputEdit.requestFocus()
        }
    private var hasPsd = false
    // This and the fields below are read once from attributes and applied only in init; changing
    // styling later means going through mBinding.
    private val contentLength: Int
    // Result of DimensionUtils.dp2px(context, 14), used as the default for label, content and hint
    // sizes. Setting it as a property lets those later attribute reads use it.
    private val TITLE_SIZE_DEF_VALUE = DimensionUtils.dp2px(context, 14)
    private val leftSize: Float
    private val conMarginR: Float
    private val conSize: Float
    private val conHintSize: Float
    private val leftWidth: Float
    private val leftColor: Int
    private val conColor: Int
    private val contentBg: Drawable?
    private var isPhone: Boolean = false

    init {
        //加载xml文件成view
        mBinding =
            IncludeInputBinding.bind(
                LayoutInflater.from(context).inflate(R.layout.include_input, this, false)
            )
        addView(mBinding.root)

        // 加载并解析自定义属性
        val typeArray: TypedArray =
            context.obtainStyledAttributes(attrs, StyleableIds.InputView)
        leftName = typeArray.getString(R.styleable.InputView_inputLeftName)
        hint = typeArray.getString(R.styleable.InputView_inputHint)
        content = typeArray.getString(R.styleable.InputView_inputContent)
        hasPsd = typeArray.getBoolean(R.styleable.InputView_inputHasPsd, false)
        // Goes through the isEdit setter; the view is not attached yet, so no focus is requested
        // here.
        isEdit = typeArray.getBoolean(R.styleable.InputView_inputIsEdit, true)
        // The default of -1 means no limit. Any value of 0 or more, including 0, installs a
        // LengthFilter.
        contentLength = typeArray.getInteger(R.styleable.InputView_inputContentLength, -1)
        leftSize = typeArray.getDimension(R.styleable.InputView_inputLeftSize, TITLE_SIZE_DEF_VALUE.toFloat())
        conMarginR = typeArray.getDimension(R.styleable.InputView_inputContentMarginRight, 0f)
        conSize = typeArray.getDimension(R.styleable.InputView_inputContentSize, TITLE_SIZE_DEF_VALUE.toFloat())
        conHintSize =
            typeArray.getDimension(R.styleable.InputView_inputContentHintSize, TITLE_SIZE_DEF_VALUE.toFloat())
        leftWidth = typeArray.getDimension(R.styleable.InputView_inputLeftWidth, 0f)
        leftColor = typeArray.getColor(R.styleable.InputView_inputLeftColor, 0)
        conColor = typeArray.getColor(R.styleable.InputView_inputContentColor, 0)
        contentBg = typeArray.getDrawable(R.styleable.InputView_inputContentBg)
        typeArray.recycle()

        if (leftName != null) mBinding.leftText.text = leftName
        if (hint != null) mBinding.inputEdit.hint = hint
        if (!TextUtils.isEmpty(content)) {
            mBinding.inputEdit.setText(content)
        }
        if (contentLength >= 0) {
            mBinding.inputEdit.filters = arrayOf(InputFilter.LengthFilter(contentLength))
        } else {
            // An empty array removes any filters the edit box brought from its layout.
            mBinding.inputEdit.filters = arrayOf()
        }
        // The sizes are read as pixels already.
        mBinding.leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftSize)
        mBinding.inputEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, conSize)
        // The hint size defaults to 14dp, so the span is added whenever a hint exists unless the
        // attribute is set to 0. AbsoluteSizeSpan(int) takes pixels, so the hint can differ in
        // size from the typed text.
        if (conHintSize != 0f && hint != null) {
            val hintText = SpannableString(hint)
            hintText.setSpan(AbsoluteSizeSpan(conHintSize.toInt()), 0, hintText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            mBinding.inputEdit.hint = SpannedString(hintText)
        }

        // A color of exactly 0 counts as unset, so fully transparent cannot be chosen here.
        if (leftColor != 0) mBinding.leftText.setTextColor(leftColor)
        if (conColor != 0) mBinding.inputEdit.setTextColor(conColor)

        if (contentBg != null) {
            mBinding.inputEdit.background = contentBg
        }
        if (conMarginR != 0f) {
            // Both casts require inputEdit's parent in include_input to be a RelativeLayout.
            val params = mBinding.inputEdit.layoutParams as RelativeLayout.LayoutParams
            params.rightMargin = conMarginR.toInt()
            mBinding.inputEdit.layoutParams = params
        }
        // When leftWidth is set, this block also overwrites the right margin with 12dp, replacing
        // any inputContentMarginRight applied just above. The edit box's left margin equals the
        // label width even when the label is hidden.
        if (leftWidth != 0f) {
            if (mBinding.leftText.visibility == View.VISIBLE) {
                val leftParams = mBinding.leftText.layoutParams
                leftParams.width = leftWidth.toInt()
                mBinding.leftText.layoutParams = leftParams
            }
            val params = mBinding.inputEdit.layoutParams as RelativeLayout.LayoutParams
            params.rightMargin = DimensionUtils.dp2px(context, 12)
            params.leftMargin = leftWidth.toInt()
            mBinding.inputEdit.layoutParams = params
        }
        if (!isEdit) {
            mBinding.inputEdit.isFocusable = false
            mBinding.inputEdit.isFocusableInTouchMode = false
        }
        // Only a true attribute changes the input type; false leaves whatever the layout declared.
        if (hasPsd) {
            mBinding.inputEdit.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD// 密文
        }

        mBinding.inputEdit.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    var resultStr = ""
                    // Example: typing "1381" appends 1, 3, 8, 1; at length 4 the last char is not
                    // a space, so one is inserted before it, giving "138 1". It differs from s, so
                    // setText runs and re-enters this method. On that pass the space at index 3 is
                    // kept, nothing is inserted, the result equals s and the method returns, which
                    // ends the recursion.
                    if (isPhone) {
                        if (TextUtils.isEmpty(s)) {
                            return
                        }
                        val stringBuffer = StringBuilder()
                        for (i in s!!.indices) {
                            // A space is kept only where a separator belongs, at index 3 or 8; any
                            // other space is dropped.
                            if (i != 3 && i != 8 && s[i] == ' ') {
                                continue
                            } else {
                                stringBuffer.append(s[i])
                                if (stringBuffer.length == 4 ||
                                    stringBuffer.length == 9
                                ) {
                                    // 判断是否已经加了空格
                                    if (stringBuffer[stringBuffer.length - 1] != ' ') {
                                        stringBuffer.insert(stringBuffer.length - 1, ' ')
                                    }
                                }
                            }
                        }
                        if (stringBuffer.toString() == s.toString()) {
                            return
                        }
                        // trim removes leading and trailing characters at or below ' ', not only
                        // spaces.
                        resultStr = stringBuffer.toString().trim { it <= ' ' }
                        mBinding.inputEdit.setText(resultStr)
                        // The rewritten text puts the cursor at the end; plain mode keeps it.
                        mBinding.inputEdit.setSelection(resultStr.length)
                    }
                }

                override fun afterTextChanged(s: Editable?) {}
            }
        )
    }

    fun setPhoneStyle(isPhone: Boolean) {
        // Only the flag changes; existing text is reformatted at its next edit, and the text
        // getter follows the current flag.
        this.isPhone = isPhone
    }

    fun setHasPsd(hasPsd: Boolean) {
        this.hasPsd = hasPsd
        // False sets plain TYPE_CLASS_TEXT, replacing any input type from the layout or
        // attributes.
        mBinding.inputEdit.inputType = if (hasPsd) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD else InputType.TYPE_CLASS_TEXT
    }

    fun setText(src: String) {
        // In phone style this also passes through the watcher, so src is regrouped with spaces.
        mBinding.inputEdit.setText(src)
    }

    val text: String get() {
        if (isPhone) {
            // Example: "138 1234 5678" becomes "13812345678"; every space is removed, not only
            // separators.
            return mBinding.inputEdit.text.toString().replace(" ", "").trim { it <= ' ' }
        }
        return mBinding.inputEdit.text.toString()
    }

    fun setHint(str: String?) {
        // A plain hint here replaces the sized span built in init, so the inputContentHintSize no
        // longer applies to it.
        mBinding.inputEdit.hint = str
    }
}
