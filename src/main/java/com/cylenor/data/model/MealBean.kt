/*
 * Parcelable package entry with id, name, flow size and price. @Parcelize generates its parcel
 * code.
 */
package com.cylenor.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class MealBean(val mealId: String, val mealName: String, val flowSize: String, val money: String) : Parcelable
