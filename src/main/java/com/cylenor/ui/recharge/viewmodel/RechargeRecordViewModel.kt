/*
 * Order requests as cold flows: one order's state by number, or a card's order list. Each
 * collection makes one call.
 */
package com.cylenor.ui.recharge.viewmodel

import androidx.lifecycle.ViewModel
import com.cylenor.data.ServerApi
import kotlinx.coroutines.flow.flow

class RechargeRecordViewModel : ViewModel() {
    fun loadOrderResource(orderNumber: String) = flow { emit(ServerApi.obtain().getOrderState(orderNumber)) }

    fun getOrderList(cardNo: String) = flow { emit(ServerApi.obtain().getOrderList(cardNo)) }
}
