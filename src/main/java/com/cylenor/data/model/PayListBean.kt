/*
 * Parcelable pay method with its display name and optional icon URL, parceled by @Parcelize.
 */
package com.cylenor.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class PayListBean(val payMethod: String, val showName: String, val showIconUrl: String?) : Parcelable
