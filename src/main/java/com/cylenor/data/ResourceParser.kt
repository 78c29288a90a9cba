/*
 * Runs a network call on the IO dispatcher and turns its outcome into a Resource: a reply with
 * code 0 becomes Success, any other code becomes an Error that carries the server's message, data
 * and code, and a thrown exception is sorted by type into a connection, parse or unknown error.
 */
package com.cylenor.data

import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException
import java.lang.reflect.UndeclaredThrowableException
import org.json.JSONException

suspend fun  <T> parseResponse(block: suspend () -> ApiResponse<T>): Resource<T>{
    return withContext(Dispatchers.IO){
        try {
            //请求数据，运行在子线程
            val response = block.invoke()
            // Only code 0 counts as success. For example, code 0 with data X gives Success("", X),
            // while code 401 goes to the failure branch.
            if (response.code == 0) {
                return@withContext Resource.Success("",response.data)
            } else {
                return@withContext handleRequestFailureException<T>(response)
            }
        } catch (e: Exception) {
            return@withContext handleException<T>(e)
        }
    }
}

/**
 * description 统一处理请求异常信息
 */
fun <T> handleException(e: Throwable): Resource.Error<T> {
    var throwable: Throwable? = e
    // The inner throwable decides the category, but the original e is kept as the cause. A null
    // inner throwable falls to the UnknownException branch.
    if (e is UndeclaredThrowableException) {
        throwable = e.undeclaredThrowable
    }
    return when (throwable) {
        // Gson reports a body that is not JSON as MalformedJsonException, an IOException
        is MalformedJsonException ->
            Resource.Error(exception = ParseException(cause = e))
        is IOException ->
            // 网络连接错误
            Resource.Error(exception = ConnectException(cause = e))
        //Json解析错误
        is JsonParseException, is JSONException, is android.net.ParseException ->
            Resource.Error(exception = ParseException(cause = e))
        else ->
            //未知错误
            Resource.Error(exception = UnknownException(cause = e))
    }
}

/**
 * The server data is kept as data so callers can still use a partial payload on failure.
 */
fun  <T> handleRequestFailureException(response: ApiResponse<T>): Resource.Error<T> {
    return Resource.Error(
        message = response.msg,
        data = response.data,
        exception = RequestFailureException(message = response.msg),
        code = response.code
    )
}
