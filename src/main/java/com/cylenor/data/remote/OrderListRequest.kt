/*
 * Suspending extension on ServiceMediator that forwards a card number unchanged to
 * delegate.getOrderList.
 */
package com.cylenor.data.remote

internal suspend fun ServiceMediator.orderListRequest(cardNo: String?) = delegate.getOrderList(cardNo)
