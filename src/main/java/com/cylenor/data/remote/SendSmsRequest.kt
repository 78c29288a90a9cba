/*
 * Suspending extension that forwards a phone number unchanged to delegate.sendSms.
 */
package com.cylenor.data.remote

internal suspend fun ServiceMediator.sendSmsRequest(userPhone: String?) =
    delegate.sendSms(userPhone)
