package com.cylenor.data

/**
 * Either a success holding data or an error holding the exception.
 * @param <T>
 */
sealed class Resource<T> {
    data class Success<T>(val message: String? = null, val data: T) : Resource<T>()

    /**
     * Data may hold partial or cached content alongside the error. Code is mutable and defaults to
     * 0.
     */
    data class Error<T>(val message: String? = null, val exception: Exception?, val data: T? = null, var code: Int = 0) : Resource<T>()

    /**
     * Error output prints only the exception, not the message or data.
     */
    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error<*> -> "Error[exception=$exception]"
        }
    }
}
