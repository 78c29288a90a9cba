/*
 * Exposes the generated styleable attribute arrays as JVM static fields, so custom views can read
 * their XML attributes by index.
 */
package res

import com.cylenor.xingmengkeji.R

/**
 * 自定义控件的属性数组；控件按下标读取，下标即 attrs.xml 中的声明顺序
 */
object StyleableIds {
    @JvmField val DefIconLayout: IntArray = R.styleable.DefIconLayout
    @JvmField val InputView: IntArray = R.styleable.InputView
    @JvmField val LabelBarView: IntArray = R.styleable.LabelBarView
    @JvmField val CIRCLE_PROGRESS_VIEW: IntArray = R.styleable.CircleProgressView
}
