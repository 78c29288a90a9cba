/*
 * Calls delegate.getUserCard with AccountManager's stored phone, passing an empty string when it
 * is null.
 */
package com.cylenor.data.remote

import com.cylenor.data.AccountManager

internal suspend fun ServiceMediator.userCardRequest() =
    delegate.getUserCard(AccountManager.userPhone ?: "")
