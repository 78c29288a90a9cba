package com.cylenor.data

/**
 * 服务端统一返回体：code 为 0 表示成功，其余为失败并带 msg
 */
data class ApiResponse<T>(val code: Int, val msg: String?, val data: T)
