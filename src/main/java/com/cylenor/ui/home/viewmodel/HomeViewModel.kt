/*
 * Activity-scoped home data. Each request method returns a cold flow that makes one ServerApi call
 * per collection and emits its result once.
 */
package com.cylenor.ui.home.viewmodel

import androidx.lifecycle.ViewModel
import com.cylenor.data.ServerApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.flow

class HomeViewModel : ViewModel() {
    /**
     * No replay, so collectors see only values emitted after they subscribe. tabSwitchFlow exposes
     * it read-only.
     */
    private val tabSwitch = MutableSharedFlow<Int>()

    fun getCardInfo(cardNo: String) = flow { emit(ServerApi.obtain().getCardInfo(cardNo)) }

    fun getUrlList() = flow { emit(ServerApi.obtain().getAppH5()) }

    fun getKefu(cardNo: String) = flow { emit(ServerApi.obtain().getAppKeFuQueryLink(cardNo)) }

    /** 需要切换的底部 tab 下标 */
    fun tabSwitchFlow(): Flow<Int> = tabSwitch
}
