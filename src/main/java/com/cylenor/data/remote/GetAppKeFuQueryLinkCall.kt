/*
 * Looks up the customer-service link for an iccidMark through the delegate.
 */
package com.cylenor.data.remote

import com.cylenor.data.ApiResponse
import com.cylenor.data.model.KefuBean

/**
 * 客服链接查询 getAppKeFuQueryLink 请求接口调用段
 */
suspend fun ServiceMediator.getAppKeFuQueryLinkCall(
    iccidMark: String?
): ApiResponse<KefuBean> {
    // A null iccidMark is forwarded here, not rejected.
    return delegate.getAppKeFuQueryLink(iccidMark)
}
