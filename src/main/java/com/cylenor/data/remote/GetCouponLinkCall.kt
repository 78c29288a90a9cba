/*
 * Fetches a coupon link for iccidMark through the delegate's getCouponLink and returns its
 * response as-is.
 */
package com.cylenor.data.remote

import com.cylenor.data.ApiResponse
import com.cylenor.data.model.CouponBean

/**
 * getCouponLink 请求接口调用段
 */
suspend fun ServiceMediator.getCouponLinkCall(
    iccidMark: String?
): ApiResponse<CouponBean> {
    return delegate.getCouponLink(iccidMark)
}
