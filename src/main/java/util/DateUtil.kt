/*
 * Parses server date strings and formats dates as day-only text, with Locale.CHINA in both
 * directions.
 */
package util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 日期解析与显示
 */
object DateUtil {
    /** 服务端日期格式 */
    fun getAppDateFormat(): String = "yyyy-MM-dd HH:mm:ss"

    /** 解析失败返回 null */
    fun parse(str: String?, format: String): Date? = try {
        // A null input gives null without parsing. A new SimpleDateFormat is made on each call, so
        // no formatter's mutable state is shared.
        str?.let { SimpleDateFormat(format, Locale.CHINA).parse(it) }
    } catch (e: ParseException) {
        null
    }

    /** 显示用日期 */
    fun format(date: Date?): String? = date?.let { SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(it) }
}
