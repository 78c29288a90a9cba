/*
 * Open network request exception subtype for failed requests, with an optional message and cause.
 */
package com.cylenor.data

open class RequestFailureException(message: String? = null, cause: Throwable? = null) : NetRequestException(message, cause)
