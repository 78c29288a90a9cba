/*
 * Suspends on the delegate's getAppH5 and returns its response, typed as a list of UrlBean.
 */
package com.cylenor.data.remote

import com.cylenor.data.ApiResponse
import com.cylenor.data.model.UrlBean

/**
 * getAppH5 请求接口调用段
 */
suspend fun ServiceMediator.getAppH5Call(): ApiResponse<List<UrlBean>> {
    return delegate.getAppH5()
}
