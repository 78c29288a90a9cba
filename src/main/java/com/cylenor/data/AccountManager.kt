/*
 * Process-wide holder of the signed-in user's phone, name, avatar URL, card number and code, each
 * mirrored in AgreementStore. On first access it loads every field from the store, and it
 * publishes a UserBean only when a phone is stored. The save methods write to the store before
 * they update memory. Login state depends only on userPhone being non-empty.
 */
package com.cylenor.data

import androidx.lifecycle.MutableLiveData
import com.cylenor.data.model.UserBean
import storage.AgreementStore

/**
 * 用户管理
 */
object AccountManager {
    val user = MutableLiveData<UserBean>()
    val userCard = MutableLiveData<String?>()
    var userPhone: String? = null
    var userCardNo: String? = null
        set(value) {
            field = value
            userCard.value = value
        }
    var username: String? = null
    var headimgurl:String? = null
    var userVCodeNo: String? = null

    init {
        userPhone = AgreementStore.getPhone()
        username = AgreementStore.getUsername()
        userCardNo = AgreementStore.getCardNo()
        headimgurl = AgreementStore.getHeadimgurl()
        userVCodeNo = AgreementStore.getVCodeNo()
        if (!userPhone.isNullOrEmpty()) {
            user.value = UserBean(headimgurl = headimgurl, username = username, userphone = userPhone)
        }

    }

    /**
     * Re-reads the card number and code from the store, which also re-emits the card number to
     * userCard.
     */
    fun refreshUserCardNo() {
        userCardNo = AgreementStore.getCardNo()
        userVCodeNo = AgreementStore.getVCodeNo()
    }

    fun isLogin(): Boolean {
        return !userPhone.isNullOrEmpty()
    }

    /**
     * Clearing the phone alone makes isLogin false; username, avatar, code and the user LiveData
     * keep their values.
     */
    fun logout() {
        AgreementStore.setPhone("")
        userPhone = ""
        userCardNo = ""

    }

    /**
     * A null bean is ignored.
     */
    fun saveUser(bean: UserBean?) {
        bean?.let {
            AgreementStore.setPhone(it.userphone)
            userPhone = it.userphone
            AgreementStore.setUsername(it.username)
            username = it.username
            AgreementStore.setHeadimgurl(it.headimgurl)
            headimgurl = it.headimgurl
            user.value = it
        }
    }

    fun saveUserCardNo(cardNo: String?, userVCodeNo: String?) {
        AgreementStore.setCardNo(cardNo)
        userCardNo = cardNo
        AgreementStore.setVCodeNo(userVCodeNo)
        this.userVCodeNo = userVCodeNo


    }
}
