/*
 * Suspending extension that forwards a card number unchanged to delegate.getWalletInfo.
 */
package com.cylenor.data.remote

internal suspend fun ServiceMediator.walletInfoRequest(cardNo: String?) = delegate.getWalletInfo(cardNo)
