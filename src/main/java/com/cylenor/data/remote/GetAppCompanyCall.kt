/*
 * Fetches company data by suspending on the delegate's getAppCompany, with no arguments and no
 * extra handling.
 */
package com.cylenor.data.remote

import com.cylenor.data.ApiResponse
import com.cylenor.data.model.CompanyBean

/**
 * getAppCompany 请求接口调用段
 */
suspend fun ServiceMediator.getAppCompanyCall(): ApiResponse<CompanyBean> {
    return delegate.getAppCompany()
}
