/*
 * Sends AccountManager's stored phone, or an empty string when it is null, together with iccidMark
 * to delegate.saveCard.
 */
package com.cylenor.data.remote

import com.cylenor.data.AccountManager

internal suspend fun ServiceMediator.saveCardRequest(iccidMark: String?) =
    delegate.saveCard(AccountManager.userPhone ?: "", iccidMark)
