/*
 * Suspending extension that forwards nine nullable payment arguments unchanged to
 * delegate.getPayLink; they are passed by position, so their order must match getPayLink's
 * parameters.
 */
package com.cylenor.data.remote

internal suspend fun ServiceMediator.payLinkRequest(
    iccidMark: String?, paySource: String?, payMethod: String?, merchantId: String?, money: String?,
    mealId: String?, strEffectType: String?, mealType: String?, couponId: String?
) =
    delegate.getPayLink(iccidMark, paySource, payMethod, merchantId, money, mealId,strEffectType,mealType,couponId)
