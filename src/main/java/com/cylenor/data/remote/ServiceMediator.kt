/*
 * Exposes the app's remote endpoints to callers as suspend functions that each return a Resource.
 * A call moves from the caller's coroutine onto Dispatchers.IO, through parseResponse into the
 * matching request, and the Resource it yields comes back to the caller's own context once
 * withContext finishes. The only shared state is the delegate passed at construction. No method
 * depends on another one having run first, so any of them may be called alone or concurrently.
 */
package com.cylenor.data.remote

import com.cylenor.data.HomeCardInfoBean
import com.cylenor.data.OrderResourseBean
import com.cylenor.data.RechargeBean
import com.cylenor.data.Resource
import com.cylenor.data.WalletBallaceBean
import com.cylenor.data.model.CardBean
import com.cylenor.data.model.CardNo
import com.cylenor.data.model.CompanyBean
import com.cylenor.data.model.CouponBean
import com.cylenor.data.model.KefuBean
import com.cylenor.data.model.MealBean
import com.cylenor.data.model.NewsBean
import com.cylenor.data.model.PayListBean
import com.cylenor.data.model.UrlBean
import com.cylenor.data.model.UserBean
import com.cylenor.data.model.VersionBean
import com.cylenor.data.model.WalletBean
import com.cylenor.data.model.WorkOrderBean
import com.cylenor.data.parseResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

/**
 * Every method here follows one pattern. It switches to Dispatchers.IO, calls the matching
 * CyleNorService request and hands that call to parseResponse, which turns the result into a
 * Resource. No argument is checked or changed on the way, so null values reach the delegate
 * exactly as given. Add new endpoints the same way so callers can run them from any dispatcher.
 */
class ServiceMediator(internal val delegate: CyleNorService) {
    /**
     * Resource<Any> gives no typed payload, so callers can only rely on success or failure unless
     * they cast the data themselves; sendSms and getRechargRecord share this.
     */
    suspend fun addSave(
        userPhone: String?,
        content: String?
    ): Resource<Any> = withContext(Dispatchers.IO) {
        // The block runs inside withContext, so the network request never blocks the caller's
        // thread, even when it is the main thread.
        parseResponse {
            addSaveCall(
                userPhone,
                content
            )
        }
    }

    suspend fun getAppCompany(
    ): Resource<CompanyBean> = withContext(Dispatchers.IO) {
        parseResponse {
            getAppCompanyCall(
            )
        }
    }

    suspend fun getAppH5(
    ): Resource<List<UrlBean>> = withContext(Dispatchers.IO) {
        parseResponse {
            getAppH5Call(
            )
        }
    }

    suspend fun getAppKeFuQueryLink(
        iccidMark: String?
    ): Resource<KefuBean> = withContext(Dispatchers.IO) {
        parseResponse {
            getAppKeFuQueryLinkCall(
                iccidMark
            )
        }
    }

    suspend fun getAppNotice(
    ): Resource<List<NewsBean>> = withContext(Dispatchers.IO) {
        parseResponse {
            getAppNoticeCall(
            )
        }
    }

    /**
     * Each of the four filters goes through as given, so a null wstatus reaches the request as
     * null and is not replaced by a default status.
     */
    suspend fun getAppWorkerOrder(
        id: String?,
        workerNo: String?,
        userPhone: String?,
        wstatus: Int?
    ): Resource<List<WorkOrderBean>> = withContext(Dispatchers.IO) {
        parseResponse {
            getAppWorkerOrderCall(
                id,
                workerNo,
                userPhone,
                wstatus
            )
        }
    }

    /**
     * getCardInfo, getCardWallet, getWalletInfo, getMealList, getOrderList and getDiagnose all
     * take the same cardNo. Each returns a different result type, so pick the method by the
     * Resource type the caller needs.
     */
    suspend fun getCardInfo(
        cardNo: String?
    ): Resource<HomeCardInfoBean> = withContext(Dispatchers.IO) {
        parseResponse {
            getCardInfoCall(
                cardNo
            )
        }
    }

    suspend fun getCardWallet(
        cardNo: String?
    ): Resource<WalletBallaceBean> = withContext(Dispatchers.IO) {
        parseResponse {
            getCardWalletCall(
                cardNo
            )
        }
    }

    suspend fun getCouponLink(
        iccidMark: String?
    ): Resource<CouponBean> = withContext(Dispatchers.IO) {
        parseResponse {
            getCouponLinkCall(
                iccidMark
            )
        }
    }

    /**
     * The diagnosis comes back as a plain String inside the Resource, not as a model object.
     */
    suspend fun getDiagnose(
        cardNo: String?
    ): Resource<String> = withContext(Dispatchers.IO) {
        parseResponse {
            getDiagnoseCall(
                cardNo
            )
        }
    }

    suspend fun getMealList(
        cardNo: String?
    ): Resource<List<MealBean>> = withContext(Dispatchers.IO) {
        parseResponse {
            getMealListCall(
                cardNo
            )
        }
    }

    /**
     * Uses orderListRequest rather than a *Call name, but the flow is identical. A request's name
     * does not change how the method is wrapped.
     */
    suspend fun getOrderList(
        cardNo: String?
    ): Resource<RechargeBean> = withContext(Dispatchers.IO) {
        parseResponse {
            orderListRequest(
                cardNo
            )
        }
    }

    suspend fun getOrderState(
        orderNumber: String?
    ): Resource<OrderResourseBean> = withContext(Dispatchers.IO) {
        parseResponse {
            orderStateRequest(
                orderNumber
            )
        }
    }

    /**
     * All nine parameters are nullable Strings passed on by position, money included. If this list
     * and the payLinkRequest argument list fall out of step, values swap silently with no compile
     * error. For example, exchanging merchantId and money in one list only would send the amount
     * as the merchant.
     */
    suspend fun getPayLink(
        iccidMark: String?,
        paySource: String?,
        payMethod: String?,
        merchantId: String?,
        money: String?,
        mealId: String?,
        strEffectType: String?,
        mealType: String?,
        couponId: String?,
    ): Resource<WalletBean> = withContext(Dispatchers.IO) {
        // Because money stays a String, no number formatting or rounding happens here. The
        // caller's text reaches the request unchanged.
        parseResponse {
            payLinkRequest(
                iccidMark,
                paySource,
                payMethod,
                merchantId,
                money,
                mealId,
                strEffectType,
                mealType,
                couponId,
            )
        }
    }

    suspend fun getPayList(
        cardNo: String?,
        paySource: String?,
    ): Resource<List<PayListBean>> = withContext(Dispatchers.IO) {
        parseResponse {
            payListRequest(
                cardNo,
                paySource
            )
        }
    }

    suspend fun getRechargRecord(
        iccidMark: String?
    ): Resource<Any> = withContext(Dispatchers.IO) {
        parseResponse {
            rechargeRecordRequest(
                iccidMark
            )
        }
    }

    suspend fun getUpdateVersion(
    ): Resource<VersionBean> = withContext(Dispatchers.IO) {
        parseResponse {
            updateVersionRequest(
            )
        }
    }

    suspend fun getUserCard(
    ): Resource<List<CardBean>> = withContext(Dispatchers.IO) {
        parseResponse {
            userCardRequest(
            )
        }
    }

    suspend fun getWalletInfo(
        cardNo: String?
    ): Resource<WalletBean> = withContext(Dispatchers.IO) {
        parseResponse {
            walletInfoRequest(
                cardNo
            )
        }
    }

    /**
     * ucode is a non-null Int here but nullable in updateUser, so registering always sends a code
     * while a profile update may leave it out.
     */
    suspend fun register(
        userPhone: String?,
        ucode: Int
    ): Resource<UserBean> = withContext(Dispatchers.IO) {
        parseResponse {
            registerRequest(
                userPhone,
                ucode
            )
        }
    }

    /**
     * Returns a CardNo for the given iccidMark. Callers that key other methods by cardNo can take
     * the value from this result.
     */
    suspend fun saveCard(
        iccidMark: String?
    ): Resource<CardNo> = withContext(Dispatchers.IO) {
        parseResponse {
            saveCardRequest(
                iccidMark
            )
        }
    }

    suspend fun sendSms(
        userPhone: String?
    ): Resource<Any> = withContext(Dispatchers.IO) {
        parseResponse {
            sendSmsRequest(
                userPhone
            )
        }
    }

    /**
     * The optional upload part is forwarded exactly as the caller built it. When it is null, no
     * part is sent, and the other fields still go through.
     */
    suspend fun updateUser(
        userPhone: String?,
        ucode: Int?,
        userName: String?,
        upfile: MultipartBody.Part?
    ): Resource<UserBean> = withContext(Dispatchers.IO) {
        // userPhone, ucode and userName are also nullable, so one call can update any subset of
        // fields. Which null fields the server keeps is decided by the request, not here.
        parseResponse {
            updateUserRequest(
                userPhone,
                ucode,
                userName,
                upfile
            )
        }
    }
}
