/*
 * Serializable plan record holding an id, name and flow size, with optional start and expiry
 * dates.
 */
package com.cylenor.data

import java.io.Serializable

data class CardLift(
    val expireDate: String?,
    val flowSize: String,
    val mealId: String,
    val mealName: String,
    val startDate: String?
) : Serializable
