/*
 * Adds nothing to NetRequestException; it passes its optional message and cause straight up.
 */
package com.cylenor.data

class ConnectException(
    msg: String? = null, cause: Throwable? = null
) : NetRequestException( msg, cause) {

}
