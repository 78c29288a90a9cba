/*
 * Forwards an addSave request with a phone and content through the mediator's delegate.
 */
package com.cylenor.data.remote

import com.cylenor.data.ApiResponse

/**
 * addSave 请求接口调用段
 */
suspend fun ServiceMediator.addSaveCall(
    userPhone: String?,
    content: String?
): ApiResponse<Any> {
    // Both nullable arguments pass through as-is, in the same order.
    return delegate.addSave(userPhone, content)
}
