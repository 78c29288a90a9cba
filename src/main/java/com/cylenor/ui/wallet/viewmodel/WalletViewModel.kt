/*
 * Wallet requests as plain suspend calls that return ServerApi results directly; the caller must
 * run them in a coroutine.
 */
package com.cylenor.ui.wallet.viewmodel

import androidx.lifecycle.ViewModel
import com.cylenor.data.ServerApi

class WalletViewModel : ViewModel() {
    suspend fun getRechargeList(cardNo: String, paySource: String) = ServerApi.obtain().getPayList(cardNo, paySource)

    suspend fun getWalletInfo(cardNo: String) = ServerApi.obtain().getWalletInfo(cardNo)

    /**
     * The second argument is fixed to "2", and null is passed for each optional parameter.
     */
    suspend fun getPayLink(cardNo: String, payMethod: String, money: String, mealId: String) =
        ServerApi.obtain().getPayLink(cardNo, "2", payMethod, null, money, mealId, null, null, null)
}
