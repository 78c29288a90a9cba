package com.cylenor.data.remote

import com.cylenor.data.ApiResponse
import com.cylenor.data.model.UserBean
import okhttp3.MultipartBody

// 更新用户信息相关接口

suspend fun ServiceMediator.updateUserRequest(
    userPhone: String?,
    ucode: Int?,
    userName: String?,
    upfile: MultipartBody.Part?
): ApiResponse<UserBean> {
    // All four arguments are nullable and passed through unchanged, so the delegate decides how a
    // missing field or avatar file is sent.
    return delegate.updateUser(userPhone, ucode, userName, upfile)
}
