/*
 * Wraps a failure that matches no more specific network error type.
 */
package com.cylenor.data

class UnknownException@JvmOverloads constructor(
    cause: Throwable? = null
) : NetRequestException(cause = cause)
