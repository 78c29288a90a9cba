/*
 * Robolectric tests that build the app's custom input, label-bar and icon widgets and its grid
 * spacing decoration, then check the text, password masking, caret, colours, pixel sizes and item
 * offsets they produce. XML attributes are simulated with attribute sets built in code. Sizes are
 * checked at xxhdpi, where one dp is three pixels. The type helper feeds keystrokes one by one,
 * and the offsets helper runs a real layout pass before reading each item's decoration.
 */
package com.cylenor.weight

import android.graphics.Rect
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.cylenor.xingmengkeji.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Appends one character at a time, so any text watcher on the field runs once per character,
     * as it would for typed keys, rather than once for the whole string.
     */
    private fun InputView.type(chars: String) = chars.forEach { mBinding.inputEdit.text.append(it) }

    @Test
    fun phoneInputGroupsDigitsThreeFourFourAndReturnsDigitsOnly() {
        val input = InputView(activity)
        input.setPhoneStyle(true)
        input.type("13812345678")
        assertEquals("138 1234 5678", input.mBinding.inputEdit.text.toString())
        assertEquals("13812345678", input.text)

        // plain mode leaves the caret where the user typed
        val plain = InputView(activity)
        plain.type("1234")
        // A caret at 2 moves to 3 after an insert at 2 when nothing rewrites the field's text.
        plain.mBinding.inputEdit.setSelection(2)
        plain.mBinding.inputEdit.text.insert(2, "9")
        assertEquals(3, plain.mBinding.inputEdit.selectionStart)
        plain.setHasPsd(true)
        assertTrue(plain.mBinding.inputEdit.transformationMethod is PasswordTransformationMethod)
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    fun inputAttributesLimitLengthHidePasswordAndSizeTextOnce() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.inputContentLength, "4")
            .addAttribute(R.attr.inputHasPsd, "true")
            .addAttribute(R.attr.inputHint, "请输入")
            .addAttribute(R.attr.inputContentHintSize, "12sp")
            .addAttribute(R.attr.inputContentMarginRight, "8dp")
            .addAttribute(R.attr.inputLeftWidth, "80dp")
            .build()
        val input = InputView(activity, attrs)
        input.type("123456")
        assertEquals("1234", input.text)
        assertTrue(input.mBinding.inputEdit.transformationMethod is PasswordTransformationMethod)
        // 14dp defaults and a 12sp hint at density 3
        assertEquals(listOf(42f, 42f), listOf(input.mBinding.leftText.textSize, input.mBinding.inputEdit.textSize))
        val hint = input.mBinding.inputEdit.hint as Spanned
        // an 80dp label, the input right after it
        input.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        input.layout(0, 0, 1000, 200)
        // 80dp at density 3 gives the 240 px label, and the field starting at 240 means there is
        // no gap between the label and the field.
        with(input.mBinding) { assertEquals(listOf(240, 240, 36), listOf(leftText.width, inputEdit.left, 1000 - inputEdit.right)) }
        // single() fails unless the hint holds exactly one size span. A size marked dip is scaled
        // by 3 so that both units compare as pixels, and 12sp at density 3 with the default font
        // scale is 36.
        assertEquals(36, hint.getSpans(0, hint.length, AbsoluteSizeSpan::class.java).single().let { it.size * if (it.dip) 3 else 1 })
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    fun labelBarAndIconLayoutShowXmlTitlesColoursAndSizes() {
        val bar = LabelBarView(activity, Robolectric.buildAttributeSet()
            .addAttribute(R.attr.labTitle, "账户余额")
            .addAttribute(R.attr.labTitleColor, "#FF112233")
            .addAttribute(R.attr.labSubtitle, "去充值")
            .addAttribute(R.attr.labSubtitleColor, "#FF445566")
            .build())
        assertEquals("账户余额", bar.mBinding.title.text.toString())
        // The literal exceeds Int.MAX_VALUE, so Kotlin types it as Long, and toInt() keeps the
        // ARGB bits as the negative Int that currentTextColor returns.
        assertEquals(0xFF112233.toInt(), bar.mBinding.title.currentTextColor)
        assertEquals("去充值", bar.mBinding.subtitle.text.toString())
        assertEquals(0xFF445566.toInt(), bar.mBinding.subtitle.currentTextColor)
        with(bar.mBinding) {
            assertEquals(listOf(42f, 42f, 42f, 36f), listOf(title, titleRight, content, subtitle).map { it.textSize })
        }

        val icon = DefIconLayout(activity, Robolectric.buildAttributeSet()
            .addAttribute(R.attr.defIconTitle, "在线客服")
            .addAttribute(R.attr.defIconTitleColor, "#FF778899")
            .build())
        assertEquals("在线客服", icon.mBinding.tvTitle.text.toString())
        assertEquals(0xFF778899.toInt(), icon.mBinding.tvTitle.currentTextColor)
    }

    /**
     * Lays out a 300 by 1000 px list and returns each position's decoration offsets. Using the
     * position as the view type passes it to onCreateViewHolder, so params can give each item its
     * own layout params. Without the layout pass, findViewByPosition returns null and the !!
     * throws.
     */
    private fun offsets(lm: RecyclerView.LayoutManager, count: Int, params: (Int) -> RecyclerView.LayoutParams): List<Rect> {
        val list = RecyclerView(activity)
        list.layoutManager = lm
        list.addItemDecoration(GridSpacingItemDecoration(edgeSpacing = 16, fullSpanEdgeSpacing = 5, horizontalSpacing = 20, verticalSpacing = 8))
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = count
            override fun getItemViewType(position: Int) = position
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(parent.context).apply { layoutParams = params(viewType) }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 300, 1000)
        return (0 until count).map { Rect().apply { lm.calculateItemDecorationsForChild(lm.findViewByPosition(it)!!, this) } }
    }

    /**
     * Offsets for a full-span item followed by a row of three: 5 on both sides of the full-span
     * item, 16 at the outer edges, half of the 20 gap on inner sides, and 8 below each row item.
     * Each row item loses 26 px in total (16+10, 10+10, 10+16), so the three columns stay equal in
     * width.
     */
    private val fullRow = listOf(Rect(5, 0, 5, 0), Rect(16, 0, 10, 8), Rect(10, 0, 10, 8), Rect(10, 0, 16, 8))

    @Test
    fun gridSpacingGivesEdgeHalfGapAndFullSpanOffsets() {
        val grid = GridLayoutManager(activity, 3).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // Position 0 fills its row, positions 1 to 3 make the next row, and position 4
                // with two-span position 5 make the last.
                override fun getSpanSize(position: Int) = when (position) { 0 -> 3; 5 -> 2; else -> 1 }
            }
        }
        // Position 4 touches the left edge and position 5 the right edge, so the side they share
        // gets 10 on each.
        assertEquals(fullRow + listOf(Rect(16, 0, 10, 8), Rect(10, 0, 16, 8)),
            offsets(grid, 6) { RecyclerView.LayoutParams(-1, 50) })

        val staggered = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        assertEquals(fullRow, offsets(staggered, 4) {
            StaggeredGridLayoutManager.LayoutParams(-1, 50).apply { isFullSpan = it == 0 }
        })
    }
}
