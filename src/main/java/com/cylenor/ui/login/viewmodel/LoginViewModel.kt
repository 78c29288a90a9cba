/*
 * Login and profile requests as cold flows, each sending one ServerApi call per collection. They
 * cover the version check, SMS code, phone-and-code login, card binding, card list, and a user
 * update with an optional multipart avatar.
 */
package com.cylenor.ui.login.viewmodel

import androidx.lifecycle.ViewModel
import com.cylenor.data.ServerApi
import kotlinx.coroutines.flow.flow
import okhttp3.MultipartBody

class LoginViewModel : ViewModel() {
    fun getVersion() = flow { emit(ServerApi.obtain().getUpdateVersion()) }

    fun sendCode(phone: String) = flow { emit(ServerApi.obtain().sendSms(phone)) }

    fun login(phone: String, code: Int) = flow { emit(ServerApi.obtain().register(phone, code)) }

    fun addCard(cardNo: String) = flow { emit(ServerApi.obtain().saveCard(cardNo)) }

    fun loadCards() = flow { emit(ServerApi.obtain().getUserCard()) }

    fun updateUser(phone: String, ucode: Int?, userName: String?, upfile: MultipartBody.Part?) =
        flow { emit(ServerApi.obtain().updateUser(phone, ucode, userName, upfile)) }
}
