/*
 * Coupon record with string amounts and an integer status, made Parcelable by the Parcelize
 * plugin.
 */
package com.cylenor.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class CouponListBean(
    var id: String,
    var cfgEndDate: String,
    var cfgCouponAmount: String,
    var cfgCanUseAmount: String,
    var couponStatus: Int

) : Parcelable
