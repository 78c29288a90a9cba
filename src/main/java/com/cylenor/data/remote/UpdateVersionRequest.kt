/*
 * Suspending extension that takes no parameters and always calls delegate.getUpdateVersion with
 * the fixed argument "3".
 */
package com.cylenor.data.remote

internal suspend fun ServiceMediator.updateVersionRequest() = delegate.getUpdateVersion("3")
