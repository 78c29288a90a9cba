/*
 * Keeps login details and the agreement-dialog flag in MMKV's default instance, with one key per
 * field. Each getter returns null for a key that was never written, and each setter passes its
 * value straight to encode. Nothing is cached here, so every read and write goes to kv.
 */
package storage

import com.tencent.mmkv.MMKV

/**
 * 本地储存（MMKV，由 CyleNorApplication 初始化）：登录信息与协议弹窗标记
 */
object AgreementStore {
    private const val KEY_PHONE = "user_phone"
    private const val KEY_USERNAME = "user_name"
    private const val KEY_CARD_NO = "user_card_no"
    private const val KEY_HEADIMGURL = "user_headimgurl"
    private const val KEY_VCODE_NO = "user_vcode_no"
    private const val KEY_AGREEMENT_PENDING = "agreement_dialog"

    /**
     * A getter rather than a stored field, so the instance is fetched on every call instead of
     * once when the object is first loaded.
     */
    private val kv: MMKV get() = MMKV.defaultMMKV()

    fun getPhone(): String? = kv.decodeString(KEY_PHONE, null)
    fun setPhone(value: String?) = kv.encode(KEY_PHONE, value)
    fun getUsername(): String? = kv.decodeString(KEY_USERNAME, null)
    fun setUsername(value: String?) = kv.encode(KEY_USERNAME, value)
    fun getCardNo(): String? = kv.decodeString(KEY_CARD_NO, null)
    fun setCardNo(value: String?) = kv.encode(KEY_CARD_NO, value)
    fun getHeadimgurl(): String? = kv.decodeString(KEY_HEADIMGURL, null)
    fun setHeadimgurl(value: String?) = kv.encode(KEY_HEADIMGURL, value)
    fun getVCodeNo(): String? = kv.decodeString(KEY_VCODE_NO, null)
    fun setVCodeNo(value: String?) = kv.encode(KEY_VCODE_NO, value)

    // True on a fresh install: SplashActivity shows the agreement dialog and stores false once the
    // user agrees.
    fun isAgreementPending(): Boolean = kv.decodeBool(KEY_AGREEMENT_PENDING, true)
    fun setAgreementPending(value: Boolean) = kv.encode(KEY_AGREEMENT_PENDING, value)
}
