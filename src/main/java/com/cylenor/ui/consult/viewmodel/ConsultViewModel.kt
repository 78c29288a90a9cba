/*
 * Consult requests wrapped in cold flows. Each collection sends one ServerApi request and emits
 * its result once.
 */
package com.cylenor.ui.consult.viewmodel

import androidx.lifecycle.ViewModel
import com.cylenor.data.ServerApi
import kotlinx.coroutines.flow.flow

class ConsultViewModel : ViewModel() {
    fun submitConsult(phone: String?, content: String) = flow { emit(ServerApi.obtain().addSave(phone, content)) }

    fun getNewsList() = flow { emit(ServerApi.obtain().getAppNotice()) }
}
