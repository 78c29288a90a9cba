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
    // A multipart body needs at least one part, so without an avatar an empty "upfile" field is
    // sent.
    return delegate.updateUser(userPhone, ucode, userName, upfile ?: MultipartBody.Part.createFormData("upfile", ""))
}
