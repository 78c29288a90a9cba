/*
 * Network request exception subtype for parse failures, with an optional message and cause.
 */
package com.cylenor.data

class ParseException(message: String? = null, cause: Throwable? = null) : NetRequestException(message, cause)
