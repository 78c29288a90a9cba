/*
 * Suspending extension that passes an order number straight through to delegate.getOrderState.
 */
package com.cylenor.data.remote

internal suspend fun ServiceMediator.orderStateRequest(orderNumber: String?) = delegate.getOrderState(orderNumber)
