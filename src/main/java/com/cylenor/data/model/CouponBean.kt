/*
 * Parcelable coupon holder. @Parcelize generates the parcel code, and link may be null.
 */
package com.cylenor.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class CouponBean(val link: String?) : Parcelable
