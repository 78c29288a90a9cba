/*
 * Checks the data layer without UI. parseResponse must turn server codes and thrown exceptions
 * into Resource values. AccountManager must write the user and card into AgreementStore and clear
 * the login on logout. Hand-written Parcelables must survive a parcel round trip, and Glide must
 * load URLs through OkHttp.
 */
package com.cylenor.data

import android.os.Parcel
import android.os.Parcelable
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader
import com.cylenor.data.model.UserBean
import com.cylenor.data.model.WalletBean
import com.cylenor.data.model.wallListItem
import com.google.gson.JsonSyntaxException
import java.io.IOException
import java.lang.reflect.UndeclaredThrowableException
import kotlinx.coroutines.runBlocking
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import storage.AgreementStore

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    @Test
    fun parseResponseSortsServerCodesAndThrownErrors(): Unit = runBlocking {
        // Code 0 gives Success. Any other code gives Error, which keeps the server's message, its
        // partial data and the code, as the next two lines check.
        assertEquals(Resource.Success("", "d"), parseResponse { ApiResponse(0, "ok", "d") })
        val refused = parseResponse { ApiResponse(7, "余额不足", "partial") } as Resource.Error
        assertEquals(listOf<Any?>("余额不足", "partial", 7), listOf(refused.message, refused.data, refused.code))
        // Local helper that runs parseResponse with a block throwing e and returns the class of
        // the exception inside the resulting Error.
        suspend fun failure(e: Exception) = (parseResponse<Any> { throw e } as Resource.Error).exception!!::class
        assertEquals(ConnectException::class, failure(IOException("reset")))
        // An IOException wrapped in UndeclaredThrowableException must still count as a connection
        // failure, so the mapping has to look past the wrapper to its cause.
        assertEquals(ConnectException::class, failure(UndeclaredThrowableException(IOException("reset"))))
        // Gson and org.json syntax errors both map to ParseException, and any other exception
        // becomes UnknownException.
        assertEquals(ParseException::class, failure(JsonSyntaxException("bad")))
        assertEquals(ParseException::class, failure(JSONException("bad")))
        assertEquals(UnknownException::class, failure(IllegalStateException("boom")))
    }

    @Test
    fun accountManagerStoresUserAndCardAndLogoutEndsLogin() {
        AccountManager.saveUser(UserBean(headimgurl = "http://img/a.png", username = "小星", userphone = "13911112222"))
        AccountManager.saveUserCardNo("89860000000000000001", "V0001")
        assertEquals(
            listOf("13911112222", "小星", "http://img/a.png", "89860000000000000001", "V0001"),
            listOf(AgreementStore.getPhone(), AgreementStore.getUsername(), AgreementStore.getHeadimgurl(),
                AgreementStore.getCardNo(), AgreementStore.getVCodeNo())
        )
        // Login state follows the saved phone number; after logout the stored phone reads back as
        // an empty string rather than null.
        assertTrue(AccountManager.isLogin())
        AccountManager.logout()
        assertFalse(AccountManager.isLogin())
        assertEquals("", AgreementStore.getPhone())
    }

    /**
     * Writes the object, appends 42 as a marker and reads the object back. Reading 42 next proves
     * that createFromParcel consumed exactly the bytes writeToParcel wrote, no more and no less.
     */
    private fun <T : Parcelable> T.throughParcel(creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        writeToParcel(parcel, 0)
        parcel.writeInt(42)
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel).also {
            assertEquals(42, parcel.readInt())
            parcel.recycle()
        }
    }

    @Test
    fun handWrittenParcelablesRoundTrip() {
        val coupon = CouponListBean("CP1", "2030-12-31 23:59:59", "5.00", "20.00", 0)
        // A null list, an empty list and a one-element list are each round-tripped, and each
        // result must equal the original bean.
        for (list in listOf(null, emptyList(), listOf(coupon))) {
            val bean = WalletBallaceBean(105.0, 15.0, 5.0, 1, 100.0, list)
            assertEquals(bean, bean.throughParcel(WalletBallaceBean.CREATOR))
        }
        for (list in listOf(null, emptyList(), listOf(wallListItem("R1", "充值50元", "50.00")))) {
            val bean = WalletBean("100.00", "5.00", list, select = true)
            assertEquals(bean, bean.throughParcel(WalletBean.CREATOR))
        }
        // The nullable boxed fields createDate and mybatisRecordCount are checked both null and
        // set.
        val user = UserBean(createDate = null, headimgurl = null, mybatisRecordCount = null, username = "小星", userphone = "139")
        assertEquals(user, user.throughParcel(UserBean.CREATOR))
        val full = user.copy(createDate = 1704420000000L, mybatisRecordCount = 3, headimgurl = "h")
        assertEquals(full, full.throughParcel(UserBean.CREATOR))
        val order = OrderRecordBean("CN1", "1.00", "2024-05-01 09:00:00", "月包10GB", "8986", "2", 1)
        // RechargeBean's companion object serves as its Parcelable.Creator. Only the order fields
        // listed below are compared after the round trip.
        val recharge = RechargeBean(arrayListOf(order), "C1", arrayListOf()).throughParcel(RechargeBean)
        assertEquals(listOf("CN1", "1.00", "月包10GB", 1), recharge.awoList.map { listOf(it.orderNumber, it.orderMoney, it.mealName, it.payStatus) }.single())
        assertEquals("C1", recharge.current_session_user_resource_ids_index)
        assertTrue(recharge.cwList.isEmpty())
    }

    @Test
    fun glideLoadsUrlsThroughOkHttp() {
        // Asks Glide's registry which loaders handle a GlideUrl. The OkHttp loader must be
        // registered, and the default HttpURLConnection-based loader must be absent.
        val loaders = Glide.get(RuntimeEnvironment.getApplication()).registry.getModelLoaders(GlideUrl("http://127.0.0.1/a.png"))
        assertTrue(loaders.any { it is OkHttpUrlLoader })
        assertFalse(loaders.any { it is HttpGlideUrlLoader })
    }
}
