/*
 * Suspending extension that passes a card number and pay source unchanged to delegate.getPayList.
 */
package com.cylenor.data.remote

internal suspend fun ServiceMediator.payListRequest(cardNo: String?, paySource: String?) =
    delegate.getPayList(cardNo, paySource)
