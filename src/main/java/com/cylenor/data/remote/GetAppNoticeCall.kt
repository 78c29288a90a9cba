/*
 * Fetches the notice list by forwarding to the delegate's getAppNotice without changing the
 * response.
 */
package com.cylenor.data.remote

import com.cylenor.data.ApiResponse
import com.cylenor.data.model.NewsBean

/**
 * 公告查询 getAppNotice 请求接口调用段
 */
suspend fun ServiceMediator.getAppNoticeCall(): ApiResponse<List<NewsBean>> {
    return delegate.getAppNotice()
}
