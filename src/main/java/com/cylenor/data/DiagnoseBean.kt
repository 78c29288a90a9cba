/*
 * Parcelable pair of strings, a resource-ids index and a message.
 */
package com.cylenor.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DiagnoseBean(
    val current_session_user_resource_ids_index: String,
    val msg: String
) : Parcelable
