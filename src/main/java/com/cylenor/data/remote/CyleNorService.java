/*
 * Declares the Retrofit endpoints the app calls, as Kotlin suspend functions seen from Java: each
 * method takes a Continuation last and returns Object, and the typed result arrives wrapped in
 * ApiResponse. The path constants feed the @GET and @POST annotations and resolve against the base
 * URL of whatever Retrofit instance builds the implementation. Arguments become URL query strings;
 * only updateUser also sends a body, as multipart.
 */
package com.cylenor.data.remote;

import com.cylenor.data.ApiResponse;
import com.cylenor.data.HomeCardInfoBean;
import com.cylenor.data.OrderResourseBean;
import com.cylenor.data.RechargeBean;
import com.cylenor.data.WalletBallaceBean;
import com.cylenor.data.model.CardBean;
import com.cylenor.data.model.CardNo;
import com.cylenor.data.model.CompanyBean;
import com.cylenor.data.model.CouponBean;
import com.cylenor.data.model.KefuBean;
import com.cylenor.data.model.MealBean;
import com.cylenor.data.model.NewsBean;
import com.cylenor.data.model.PayListBean;
import com.cylenor.data.model.UrlBean;
import com.cylenor.data.model.UserBean;
import com.cylenor.data.model.VersionBean;
import com.cylenor.data.model.WalletBean;
import com.cylenor.data.model.WorkOrderBean;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import java.util.List;

import kotlin.coroutines.Continuation;

import okhttp3.MultipartBody;

/**
 * 服务端接口
 */
public interface CyleNorService {
    /**
     * Interface fields are implicitly public static final, which makes these compile-time
     * constants usable inside annotations; with no leading slash, each path is appended to the
     * base URL's path rather than replacing it.
     */
    String GET_UPDATE_VERSION = "api/appnew/getUpVer.do";
    /**
     * This path and SYSTEM_NOTICE carry no api/appnew prefix, and GET_RECHARG_RECORD and
     * GET_USER_CARD use api/app instead.
     */
    String SYSTEM_APP_COMPANY = "appcompany/getAppCompany.do";
    String USER_REGISTER = "api/appnew/addAppUser.do";
    String USER_LOGIN = "api/appnew/login.do";
    String GET_WALLET_INFO = "api/appnew/getWalletPage.do";
    String GET_PAY_LIST = "api/appnew/getPayMethod.do";
    String GET_PAY_LINK = "api/appnew/getPayInfo.do";
    String GET_MEAL_LIST = "api/appnew/getPackage.do";
    String GET_ORDER_LIST = "api/appnew/getOrderList.do";
    String SYSTEM_NOTICE = "appnotice/getAppNotice.do";
    String GET_ORDER_ID = "api/appnew/getOrderById.do";
    String QUERY_KEFU = "api/appnew/getAppKefuLink.do";
    String GET_DIAGNOSE = "api/appnew/diagnose.do";
    String GET_APP_H5 = "api/appnew/getAppH5.do";
    String GET_COUPON_H5 = "api/appnew/getCoupon.do";
    String SEND_SMS = "api/appnew/sendSms.do";
    String WORKER_ADD = "api/appnew/appWorkerOrder.do";
    String WORKER_ORDER = "api/appnew/getWorkerOrder.do";
    String GET_CARD_INFO = "api/appnew/getCardInfo.do";
    String GET_RECHARG_RECORD = "api/app/getOrderList.do";
    String GET_USER_CARD = "api/app/findCardByPhone.do";
    String GET_CARD_WALLET = "api/appnew/getCardWallet.do";

    /**
     * Retrofit reads the response type from the Continuation's generic argument, so the
     * ApiResponse parameter here decides what the converter produces.
     */
    @GET(GET_MEAL_LIST)
    Object getMealList(@Query("iccidMark") String iccidMark,
            Continuation<? super ApiResponse<List<MealBean>>> continuation);

    @GET(GET_ORDER_LIST)
    Object getOrderList(@Query("iccidMark") String iccidMark,
            Continuation<? super ApiResponse<RechargeBean>> continuation);

    /**
     * Every value, money included, goes as a String query parameter; Retrofit leaves out a query
     * parameter whose argument is null, so passing null for couponId drops it from the URL.
     */
    @GET(GET_PAY_LINK)
    Object getPayLink(
            @Query("iccidMark") String iccidMark,
            @Query("paySource") String paySource,
            @Query("payMethod") String payMethod,
            @Query("merchantId") String merchantId,
            @Query("money") String money,
            @Query("mealId") String mealId,
            @Query("strEffectType") String strEffectType,
            @Query("mealType") String mealType,
            @Query("couponId") String couponId,
            Continuation<? super ApiResponse<WalletBean>> continuation);

    /**
     * wstatus is a boxed Integer, so a null omits it from the request, just as a null id, workerNo
     * or userPhone does.
     */
    @GET(WORKER_ORDER)
    Object getAppWorkerOrder(
            @Query("id") String id,
            @Query("workerNo") String workerNo,
            @Query("userPhone") String userPhone,
            @Query("wstatus") Integer wstatus,
            Continuation<? super ApiResponse<List<WorkOrderBean>>> continuation);

    @GET(SEND_SMS)
    Object sendSms(@Query("userphone") String userphone, Continuation<? super ApiResponse<Object>> continuation);

    @GET(GET_CARD_INFO)
    Object getCardInfo(@Query("iccidMark") String mark,
            Continuation<? super ApiResponse<HomeCardInfoBean>> continuation);

    @GET(GET_DIAGNOSE)
    Object getDiagnose(@Query("iccidMark") String iccidMark, Continuation<? super ApiResponse<String>> continuation);

    /**
     * Sends userPhone and iccidMark to the login path and yields a CardNo; no separate save path
     * is declared.
     */
    @GET(USER_LOGIN)
    Object saveCard(
            @Query("userPhone") String userPhone,
            @Query("iccidMark") String iccidMark,
            Continuation<? super ApiResponse<CardNo>> continuation);

    @Multipart
    @POST(USER_REGISTER)
    Object updateUser(
            @Query("userphone") String userphone,
            @Query("ucode") Integer ucode,
            @Query("username") String username,
            @Part MultipartBody.Part file,
            Continuation<? super ApiResponse<UserBean>> continuation);

    /**
     * Same path as updateUser as a plain GET; ucode is a primitive int here, so it is always sent,
     * whereas updateUser's Integer ucode is dropped when null.
     */
    @GET(USER_REGISTER)
    Object register(@Query("userphone") String userphone, @Query("ucode") int ucode,
            Continuation<? super ApiResponse<UserBean>> continuation);

    @GET(GET_USER_CARD)
    Object getUserCard(@Query("userPhone") String userPhone,
            Continuation<? super ApiResponse<List<CardBean>>> continuation);

    @GET(GET_APP_H5)
    Object getAppH5(Continuation<? super ApiResponse<List<UrlBean>>> continuation);

    @GET(GET_COUPON_H5)
    Object getCouponLink(@Query("iccidMark") String iccidMark,
            Continuation<? super ApiResponse<CouponBean>> continuation);

    @GET(WORKER_ADD)
    Object addSave(
            @Query("userPhone") String userPhone, @Query("content") String content,
            Continuation<? super ApiResponse<Object>> continuation);

    /**
     * The data is declared as plain Object, so no model class is bound and callers must inspect it
     * themselves; sendSms and addSave are typed the same way.
     */
    @GET(GET_RECHARG_RECORD)
    Object getRechargRecord(@Query("iccidMark") String iccidMark,
            Continuation<? super ApiResponse<Object>> continuation);

    @GET(QUERY_KEFU)
    Object getAppKeFuQueryLink(@Query("iccidMark") String iccidMark,
            Continuation<? super ApiResponse<KefuBean>> continuation);

    /**
     * Yields the same WalletBean type as getPayLink but needs only the card mark.
     */
    @GET(GET_WALLET_INFO)
    Object getWalletInfo(@Query("iccidMark") String iccidMark,
            Continuation<? super ApiResponse<WalletBean>> continuation);

    @GET(GET_ORDER_ID)
    Object getOrderState(@Query("orderNumber") String orderNumber,
            Continuation<? super ApiResponse<OrderResourseBean>> continuation);

    @GET(GET_CARD_WALLET)
    Object getCardWallet(@Query("iccidMark") String iccidMark,
            Continuation<? super ApiResponse<WalletBallaceBean>> continuation);

    @GET(GET_UPDATE_VERSION)
    Object getUpdateVersion(@Query("ltype") String ltype,
            Continuation<? super ApiResponse<VersionBean>> continuation);

    @GET(GET_PAY_LIST)
    Object getPayList(
            @Query("iccidMark") String iccidMark, @Query("paySource") String paySource,
            Continuation<? super ApiResponse<List<PayListBean>>> continuation);

    @GET(SYSTEM_NOTICE)
    Object getAppNotice(Continuation<? super ApiResponse<List<NewsBean>>> continuation);

    @GET(SYSTEM_APP_COMPANY)
    Object getAppCompany(Continuation<? super ApiResponse<CompanyBean>> continuation);
}
