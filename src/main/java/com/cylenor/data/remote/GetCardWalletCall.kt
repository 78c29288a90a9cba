/*
 * Fetches wallet data for cardNo through the delegate's getCardWallet.
 */
package com.cylenor.data.remote

import com.cylenor.data.ApiResponse
import com.cylenor.data.WalletBallaceBean

/**
 * getCardWallet 请求接口调用段
 */
suspend fun ServiceMediator.getCardWalletCall(
    cardNo: String?
): ApiResponse<WalletBallaceBean> {
    // The delegate's response is returned unchanged.
    return delegate.getCardWallet(cardNo)
}
