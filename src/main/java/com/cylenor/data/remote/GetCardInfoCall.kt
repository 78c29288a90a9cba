/*
 * Fetches card info for cardNo by delegating to getCardInfo.
 */
package com.cylenor.data.remote

import com.cylenor.data.ApiResponse
import com.cylenor.data.HomeCardInfoBean

/**
 * getCardInfo 请求接口调用段
 */
suspend fun ServiceMediator.getCardInfoCall(
    cardNo: String?
): ApiResponse<HomeCardInfoBean> {
    // The delegate's response is returned unchanged.
    return delegate.getCardInfo(cardNo)
}
