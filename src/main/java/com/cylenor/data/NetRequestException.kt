/*
 * Open base exception for network request errors, carrying an optional message and cause.
 */
package com.cylenor.data

open class NetRequestException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
