/*
 * Serializable card details with two display helpers: getCardStatusTv maps the numeric cardStatus
 * to a label, and getExpireEx reformats the optional expireDateEx through DateUtil.
 */
package com.cylenor.data

import util.DateUtil
import java.io.Serializable

/**
 *
 * @property cardLiftList  null empty is no data
 * @property remainFlow  剩余流量
 */
data class HomeCardInfoBean(
    val alreadyRealName: Boolean,
    var hasEffectCardLife: Boolean,
    val cardLiftList: List<CardLift>?,
    val cardStatus: Int,
    val current_session_user_resource_ids_index: String,
    val expireDate: String,
    val iccid: String,
    val newIccid: String,
    val realNameContent: String,
    val realNameType: Int,
    val realNameUrl: String,
    val realnameCopy: String,//实名文案
    val remainFlow: String?, //字符串显示
    val totalFlow: String?,
    val usedFlow: String?,
    val toktip: String?,
    var expireDateEx: String?,// 也可能为空
    var haszdy: Boolean,
) : Serializable {
    fun getCardStatusTv(): String {
        // Only 2 and 4 have their own labels; any other code, including unknown ones, gets the
        // third label.
        return when (cardStatus) {
            2 -> "正常"
            4 -> "停机"
            else -> "待激活"
        }
    }

    // 失效时间显示，为空时返回 null
    fun getExpireEx(): String? {
        // Null or empty returns null before parsing, so DateUtil never receives a missing value.
        return if (expireDateEx.isNullOrEmpty()) null else {
            val appSdf = DateUtil.getAppDateFormat()
            DateUtil.format(DateUtil.parse(expireDateEx, appSdf))
        }
    }

}
