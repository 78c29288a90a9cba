/*
 * Parcelable notice with id, title, date string and optional HTML body, parceled by @Parcelize.
 */
package com.cylenor.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class NewsBean(val id: String, val title: String, val createDateStr: String, val htmltxt: String?) : Parcelable
