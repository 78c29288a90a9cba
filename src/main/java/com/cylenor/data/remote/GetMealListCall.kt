/*
 * Fetches the meal list for cardNo by forwarding to the delegate's getMealList and returning its
 * response unchanged.
 */
package com.cylenor.data.remote

import com.cylenor.data.ApiResponse
import com.cylenor.data.model.MealBean

/**
 * getMealList 请求接口调用段
 */
suspend fun ServiceMediator.getMealListCall(
    cardNo: String?
): ApiResponse<List<MealBean>> {
    return delegate.getMealList(cardNo)
}
