/*
 * Requests a diagnosis for cardNo from the delegate; the response body is typed as String.
 */
package com.cylenor.data.remote

import com.cylenor.data.ApiResponse

/**
 * getDiagnose 请求接口调用段
 */
suspend fun ServiceMediator.getDiagnoseCall(
    cardNo: String?
): ApiResponse<String> {
    return delegate.getDiagnose(cardNo)
}
