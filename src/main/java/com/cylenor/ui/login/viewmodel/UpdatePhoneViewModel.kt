package com.cylenor.ui.login.viewmodel

import androidx.lifecycle.ViewModel
import com.cylenor.data.AccountManager
import com.cylenor.data.Resource
import com.cylenor.data.ServerApi
import kotlinx.coroutines.flow.flow

/**
 * Phone-change requests: sending a code, checking it, and rebinding the card.
 */
class UpdatePhoneViewModel : ViewModel() {
    fun getVerifyCode(phone: String) = flow { emit(ServerApi.obtain().sendSms(phone)) }

    /** 新手机号用验证码登录，服务端校验验证码 */
    fun checkVerifyCode(phone: String, code: Int) = flow { emit(ServerApi.obtain().register(phone, code)) }

    /** 把卡绑定到新手机号（saveCard 以当前登录手机号绑定） */
    fun updatePhone(cardNo: String, newPhone: String, switchPhone: Boolean) = flow {
        val oldPhone = AccountManager.userPhone
        // saveCard binds under AccountManager.userPhone, so the new number must be in place before
        // the call.
        if (switchPhone) AccountManager.userPhone = newPhone
        val result = ServerApi.obtain().saveCard(cardNo)
        // On failure the old number is restored; e.g. old A, new B and an error leave A, while
        // success keeps B.
        if (result is Resource.Error) AccountManager.userPhone = oldPhone
        emit(result)
    }
}
