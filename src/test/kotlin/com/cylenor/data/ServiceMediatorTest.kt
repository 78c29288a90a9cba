/*
 * Calls the real ServiceMediator against the shared backend, covering registration and profile
 * edits, card queries, wallet payment, content pages and feedback, and failure paths.
 * ServerApi.obtain() gives the app's configured client. mediatorAt builds a separate mediator for
 * any base URL, so connection and parse failures can be caused with a closed port or a local
 * HttpServer. Backend helpers such as lastSmsCode, bindPhoneOf and walletBalance let assertions
 * compare results with the server's own state.
 */
package com.cylenor.data

import com.cylenor.TestBackend
import com.cylenor.data.model.CardNo
import com.cylenor.data.remote.CyleNorService
import com.cylenor.data.remote.ServiceMediator
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.Locale
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(RobolectricTestRunner::class)
class ServiceMediatorTest {
    /**
     * c1, c2 and c3 are card numbers the backend answers for. Each test uses the card whose state
     * it changes.
     */
    private val server = TestBackend.server
    private val c1 = "89860000000000000001"
    private val c2 = "89860000000000000002"
    private val c3 = "89860000000000000003"

    /**
     * Unwraps a Success, or fails the test with the whole Resource as the message, so an
     * unexpected Error's text appears in the report.
     */
    private fun <T> Resource<T>.data(): T = (this as? Resource.Success ?: throw AssertionError(toString())).data

    /**
     * Class of the exception held by an Error. A Success, or an Error without an exception, fails
     * the test.
     */
    private fun Resource<*>.failure() = (this as? Resource.Error ?: throw AssertionError(toString())).exception!!::class

    /**
     * Uses the same SSL-capable client and Gson converter as the app, but accepts any base URL.
     * Retrofit requires that URL to end with a slash.
     */
    private fun mediatorAt(url: String) = ServiceMediator(
        Retrofit.Builder().baseUrl(url).client(ServerApi.getSSLHttpClient().build())
            .addConverterFactory(GsonConverterFactory.create()).build().create(CyleNorService::class.java)
    )

    @Test
    fun userRegistersEditsProfileAndBindsCard(): Unit = runBlocking {
        val api = ServerApi.obtain()
        val phone = "13912340002"
        assertTrue(api.sendSms(phone) is Resource.Success)
        // Registers with the code the backend last issued for this phone, read directly from the
        // backend.
        val user = api.register(phone, server.lastSmsCode(phone).toInt()).data()
        assertEquals(phone, user.userphone)
        assertEquals(server.usernameOf(phone), user.username)
        assertEquals("小星", api.updateUser(phone, null, "小星", null).data().username)
        val png = byteArrayOf(1, 2, 3, 4)
        // The avatar is sent as multipart part "upfile". The headimgurl returned afterwards must
        // serve the same four bytes.
        val file = MultipartBody.Part.createFormData("upfile", "a.png", png.toRequestBody("image/png".toMediaType()))
        val withAvatar = api.updateUser(phone, null, null, file).data()
        assertEquals("小星", withAvatar.username)
        val served = OkHttpClient().newCall(Request.Builder().url(withAvatar.headimgurl!!).build()).execute()
        assertArrayEquals(png, served.body!!.bytes())
        // saveCard and getUserCard act for the stored account, so the user is saved first. The
        // backend then records this phone as the owner of c3.
        AccountManager.saveUser(user)
        assertEquals(CardNo(c3, "V0003"), api.saveCard(c3).data())
        assertEquals(phone, server.bindPhoneOf(c3))
        val cards = api.getUserCard().data()
        assertEquals(listOf(c3 to "畅联卡C"), cards.map { it.iccidMark to it.name })
    }

    @Test
    fun cardQueriesAnswerForTheAskedCard(): Unit = runBlocking {
        val api = ServerApi.obtain()
        val info = api.getCardInfo(c1).data()
        assertEquals(c1, info.iccid)
        assertFalse(info.alreadyRealName)
        assertEquals("M1", info.cardLiftList!![0].mealId)
        // Meal prices come back as money strings, in the backend's order.
        assertEquals(listOf("29.00", "59.00", "199.00"), api.getMealList(c1).data().map { it.money })
        assertTrue(api.getDiagnose(c1).data().startsWith("卡状态：正常"))
        val wallet = api.getCardWallet(c1).data()
        // The Double balance is compared with the backend's own figure within 0.001.
        assertEquals(server.walletBalance(c1), wallet.walletBallace, 0.001)
        assertEquals(listOf("CP1", "CP2"), wallet.couponList!!.map { it.id })
        assertEquals(server.baseUrl() + "h5/coupon?iccid=$c1", api.getCouponLink(c1).data().link)
        assertEquals(server.baseUrl() + "h5/kefu.html", api.getAppKeFuQueryLink(c1).data().link)
    }

    @Test
    fun walletPaymentBecomesAPaidOrder(): Unit = runBlocking {
        val api = ServerApi.obtain()
        assertEquals(listOf("1", "2", "3"), api.getPayList(c2, "2").data().map { it.payMethod })
        val before = server.walletBalance(c2)
        val paid = api.getPayLink(c2, "2", "2", null, "1.00", "M1", null, null, null).data()
        // A wallet payment of 1.00 must lower the balance by exactly 1, formatted to two decimals
        // with Locale.US so the decimal point is a dot. For example, a balance of 100.0 before
        // gives "99.00".
        assertEquals(String.format(Locale.US, "%.2f", before - 1), paid.walletBalance)
        val orders = api.getOrderList(c2).data()
        // The order just paid is expected first in awoList. It must also appear in cwList, and a
        // lookup by its number must report payStatus 1.
        val order = orders.awoList.first()
        assertEquals(listOf<Any>("1.00", "余额支付", 1), listOf(order.orderMoney, order.payMethod, order.payStatus))
        assertTrue(orders.cwList.any { it.orderNumber == order.orderNumber })
        assertEquals(1, api.getOrderState(order.orderNumber).data().payStatus)
        // The recharge record's data has no declared type, so each entry is read as a map of JSON
        // fields.
        val record = api.getRechargRecord(c2).data() as List<*>
        assertEquals(order.orderNumber, (record.first() as Map<*, *>)["orderNumber"])
        assertEquals(paid.walletBalance, api.getWalletInfo(c2).data().walletBalance)
    }

    @Test
    fun contentAndFeedbackComeFromTheStore(): Unit = runBlocking {
        val api = ServerApi.obtain()
        val h5 = api.getAppH5().data()
        assertEquals(listOf(5, 7, 8, 10, 12), h5.map { it.ltype })
        assertEquals(server.baseUrl() + "h5/help.html", h5[0].link)
        assertEquals(listOf("N1", "N2"), api.getAppNotice().data().map { it.id })
        assertEquals("畅联物联科技有限公司", api.getAppCompany().data().companyName)
        // The backend's version is raised with the force flag, read, and reset before any
        // assertion runs, so a failing assertion cannot leave later tests seeing the raised
        // version.
        server.setVersion("101200", true)
        val version = api.getUpdateVersion().data()
        server.setVersion("101093", false)
        assertEquals("101200", version.version)
        assertTrue(version.isForceUpVer)
        assertEquals(server.baseUrl() + "files/app-release.apk", version.dwnlink)
        val phone = "13912340003"
        assertTrue(api.addSave(phone, "信号很差") is Resource.Success)
        // Feedback saved for this phone comes back as one ticket. Querying the same ticket by its
        // id with last argument 1 gives an empty list.
        val tickets = api.getAppWorkerOrder(null, null, phone, 0).data()
        assertEquals(listOf("信号很差" to phone), tickets.map { it.content to it.userPhone })
        assertTrue(api.getAppWorkerOrder(tickets[0].id, null, null, 1).data().isEmpty())
    }

    @Test
    fun failuresComeBackAsErrors(): Unit = runBlocking {
        val api = ServerApi.obtain()
        val phone = "13912340004"
        api.sendSms(phone)
        // A wrong code comes back as an Error carrying the server's message and code 1.
        val wrongCode = api.register(phone, 1) as Resource.Error
        assertEquals("验证码错误" to 1, wrongCode.message to wrongCode.code)
        assertEquals("卡号不存在", (api.getCardInfo("0000") as Resource.Error).message)
        // Binding port 0 and then closing the socket leaves a free port with no listener, so the
        // call cannot connect.
        val closed = ServerSocket(0).use { it.localPort }
        assertEquals(ConnectException::class, mediatorAt("http://127.0.0.1:$closed/").getAppNotice().failure())
        val broken = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Every path is answered with status 200. The notice path gets HTML, and other paths get
        // JSON whose code is a string. Both responses must map to ParseException.
        broken.createContext("/") { ex ->
            val body = (if ("Notice" in ex.requestURI.path) "<html>502 Bad Gateway</html>" else """{"code":"x"}""").toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        broken.start()
        try {
            val bad = mediatorAt("http://127.0.0.1:${broken.address.port}/")
            assertEquals(ParseException::class, bad.getAppNotice().failure())
            assertEquals(ParseException::class, bad.getAppCompany().failure())
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running.
            broken.stop(0)
        }
    }
}
