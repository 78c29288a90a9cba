/*
 * Queries work orders through the delegate, passing four filter values that may each be null.
 */
package com.cylenor.data.remote

import com.cylenor.data.ApiResponse
import com.cylenor.data.model.WorkOrderBean

/**
 * 工单 getAppWorkerOrder 请求接口调用段
 */
suspend fun ServiceMediator.getAppWorkerOrderCall(
    id: String?,
    workerNo: String?,
    userPhone: String?,
    wstatus: Int?
): ApiResponse<List<WorkOrderBean>> {
    // The argument order must match getAppWorkerOrder: id, workerNo, userPhone, wstatus.
    return delegate.getAppWorkerOrder(id, workerNo, userPhone, wstatus)
}
