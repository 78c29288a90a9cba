/*
 * Suspending extension that passes a phone number and integer code unchanged to delegate.register.
 */
package com.cylenor.data.remote

internal suspend fun ServiceMediator.registerRequest(userPhone: String?, ucode: Int) =
    delegate.register(userPhone, ucode)
