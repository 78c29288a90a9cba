/*
 * Exercises MainActivity's four tabs, plus the browser, flow-list and real-name pages, against the
 * shared backend. Every test starts logged in with card1 chosen. start waits until all four tab
 * fragments exist, and select switches tabs and lets the looper run one turn. settle keeps the
 * looper running for about a second, so a dialog that must not appear has had the chance to. The
 * CityGeocoder shadow returns one fixed city and records whether it ran on the main thread.
 */
package com.cylenor.main

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.cylenor.TestBackend
import com.cylenor.data.AccountManager
import com.cylenor.data.HomeCardInfoBean
import com.cylenor.data.Resource
import com.cylenor.data.ServerApi
import com.cylenor.data.model.CouponBean
import com.cylenor.data.model.UserBean
import com.cylenor.ui.MainActivity
import com.cylenor.ui.home.AlreadyRealNameActivity
import com.cylenor.ui.recharge.FlowSearchListActivity
import com.cylenor.ui.web.BrowserActivity
import com.cylenor.ui.web.BrowserCouponFragment
import com.cylenor.ui.web.BrowserFragment
import com.cylenor.ui.web.BrowserTBSFragment
import com.cylenor.waitFor
import com.cylenor.weight.dialog.CommonDialog
import com.cylenor.xingmengkeji.R
import config.AgreementLinks
import java.net.URLEncoder
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainTest {
    private val card1 = "89860000000000000001"
    private val base get() = TestBackend.server.baseUrl()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun login() {
        TestBackend.server
        // Tests that need another card, or no nickname, overwrite these values before calling
        // start.
        AccountManager.saveUser(UserBean(headimgurl = "", username = "测试用户", userphone = "13800000000"))
        AccountManager.saveUserCardNo(card1, "V0001")
    }

    /**
     * Tests index main.fragments directly, so start returns only once all four fragments are
     * present.
     */
    private fun start(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also { main -> waitFor { main.fragments.size == 4 } }

    private fun MainActivity.select(vararg tabs: Int) = tabs.forEach {
        binding.navigationBottom.getTabAt(it)!!.select()
        // waitFor { true } idles the main looper once for 50 ms of its clock, which lets work
        // posted by the tab change run.
        waitFor { true }
    }

    /**
     * Used where a test checks that something did not happen: a fixed second of looping gives it
     * the chance to happen.
     */
    private fun settle() {
        val end = System.currentTimeMillis() + 1000
        waitFor { System.currentTimeMillis() > end }
    }

    @Test
    @Config(shadows = [CityGeocoder::class])
    fun tabsOpenTheBackendLinksAndChatCarriesCityAndCurrentCard() {
        // Sets every link to "" before start. After start, the first five links must equal the
        // backend's h5 pages.
        listOf(AgreementLinks::setUserAgreementUrl, AgreementLinks::setPrivacyPolicyUrl, AgreementLinks::setAboutUrl,
            AgreementLinks::setHelpUrl, AgreementLinks::setShopUrl, AgreementLinks::setChatUrl).forEach { it("") }
        AccountManager.saveUser(UserBean(headimgurl = "", username = null, userphone = "13800000000"))
        // The location permission and a last known GPS fix let the chat tab look up its city
        // through CityGeocoder.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 22.54; longitude = 114.06 })
        val main = start()
        assertEquals(listOf("agreement", "privacy", "about", "help", "shop").map { base + "h5/$it.html" },
            listOf(AgreementLinks.userAgreementUrl(), AgreementLinks.privacyPolicyUrl(), AgreementLinks.aboutUrl(),
                AgreementLinks.helpUrl(), AgreementLinks.shopUrl()))
        // Tab 1 holds the shop page and tab 2 the chat page, and each loads its link.
        val pages = listOf(1, 2).map { main.fragments[it] as BrowserTBSFragment }
        assertEquals(listOf(AgreementLinks.shopUrl(), AgreementLinks.chatUrl()), pages.map { it.mBinding.webView.url })
        // no nickname and no city yet: empty values
        fun chat(city: String, vcode: String) = base + "h5/kefu.html?avatarUrl=&nickName=&city=" +
            URLEncoder.encode(city, "UTF-8") + "&mobile=13800000000&iccid=" + vcode
        assertEquals(chat("", "V0001"), AgreementLinks.chatUrl())

        main.select(2)
        // Selecting the chat tab reloads it with the geocoded city. After the card changes,
        // selecting it again must load the new card's vcode.
        waitFor { main.binding.viewPager.currentItem == 2 && pages[1].mBinding.webView.url == chat("深圳市", "V0001") }
        AccountManager.saveUserCardNo("89860000000000000002", "V0002")
        main.select(2)
        waitFor { pages[1].mBinding.webView.url == chat("深圳市", "V0002") }
        // The geocoder lookup must have run off the main thread.
        assertEquals(false, CityGeocoder.onMainThread)
    }

    @Test
    fun unknownCardStillGetsTabsAndTheBackendMessage() {
        // Even with an unknown card, all four tabs are built, since start waits for them, and the
        // backend's error is shown as a toast.
        AccountManager.saveUserCardNo("89860000000000009999", "")
        start()
        assertEquals("卡号不存在", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun homeTabPromptsRealNameOnlyForUnverifiedCard() {
        val main = start()
        // With card1, going from tab 3 back to home shows no CommonDialog, while going from tab 1
        // back to home does.
        main.select(3, 0)
        settle()
        assertTrue(ShadowDialog.getShownDialogs().none { it is CommonDialog })
        main.select(1, 0)
        waitFor { ShadowDialog.getLatestDialog() is CommonDialog }
        val dialog = ShadowDialog.getLatestDialog() as CommonDialog
        with(dialog.commonViewHolder.binding) {
            assertEquals("根据国家规定，使用前请先完成实名认证。", messageText.text.toString())
            assertEquals(View.GONE, titleText.visibility)
            // The dialog cannot be cancelled, so only its buttons close it. The negative button is
            // used here.
            assertFalse(shadowOf(dialog).isCancelable)
            negativeButton.performClick()
        }
        AccountManager.saveUserCardNo("89860000000000000002", "V0002")
        main.select(1, 0)
        settle()
        // After switching to card2, the only CommonDialog ever shown is the earlier one, and it
        // stays closed.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is CommonDialog })
        assertFalse(dialog.isShowing)
    }

    @Test
    fun backWalksShopHistoryThenSecondBackWithinTwoSecondsMovesTaskBack() {
        val main = start()
        // Back first goes to the shop WebView's history. On tab 3, which has no such history, the
        // first Back shows a toast and a second Back right after moves the task back.
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        main.select(1)
        val shop = shadowOf((main.fragments[1] as BrowserTBSFragment).mBinding.webView.view as WebView)
        shop.setCanGoBack(true)
        // Keys other than Back must not touch the WebView's history.
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        assertEquals(0, shop.goBackInvocations)
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        assertEquals(1, shop.goBackInvocations)
        main.select(3)
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        assertEquals(main.getString(R.string.toast_logout), ShadowToast.getTextOfLatestToast())
        assertFalse(shadowOf(main).isTaskMovedToBack)
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        assertTrue(shadowOf(main).isTaskMovedToBack)
        // Only the first Back of the pair shows a toast.
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun browserPicksPageByExtra() {
        AgreementLinks.setUserAgreementUrl(base + "h5/agreement.html")
        AgreementLinks.setPrivacyPolicyUrl(base + "h5/privacy.html")
        // Builds BrowserActivity with the url and optional coupon extras, and returns its single
        // fragment.
        fun page(url: String, coupon: CouponBean? = null) = Robolectric.buildActivity(BrowserActivity::class.java,
            Intent(app, BrowserActivity::class.java).putExtra("url", url).putExtra("coupon", coupon))
            .setup().get().supportFragmentManager.fragments.single()
        val shop = base + "h5/shop.html"
        // A coupon extra selects BrowserCouponFragment. The agreement and privacy urls select
        // BrowserFragment, even with a query string added. Any other url selects
        // BrowserTBSFragment.
        assertTrue(page(shop, CouponBean(base + "h5/coupon")) is BrowserCouponFragment)
        val agreement = page(base + "h5/agreement.html?v=2") as BrowserFragment
        assertEquals(base + "h5/agreement.html?v=2", shadowOf(agreement.mBinding.webView).lastLoadedUrl)
        assertTrue(page(base + "h5/privacy.html") is BrowserFragment)
        assertTrue(page(shop) is BrowserTBSFragment)

        // a recreated browser shows one page, and only Back walks its history
        val browser = Robolectric.buildActivity(BrowserActivity::class.java,
            Intent(app, BrowserActivity::class.java).putExtra("url", shop)).setup().recreate().get()
        val web = shadowOf((browser.supportFragmentManager.fragments.single() as BrowserTBSFragment).mBinding.webView.view as WebView)
        web.setCanGoBack(true)
        browser.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN))
        assertEquals(0, web.goBackInvocations)
        assertTrue(browser.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals(1, web.goBackInvocations)
    }

    @Test
    fun flowSearchShowsOneRowPerCardLife() {
        // Card info is fetched through ServerApi and passed as the "bean" extra, so the expected
        // rows come from the same data the page shows.
        val info = (runBlocking { ServerApi.obtain().getCardInfo(card1) } as Resource.Success<HomeCardInfoBean>).data
        val page = Robolectric.buildActivity(FlowSearchListActivity::class.java,
            Intent(app, FlowSearchListActivity::class.java).putExtra("bean", info)).setup().get()
        // One looper turn lets the RecyclerView lay out its rows.
        waitFor { true }
        val list = page.binding.recyclerView
        // Reads mealName from each attached row. The rows must match cardLiftList in order.
        val rows = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.mealName)?.text?.toString() }
        assertTrue(rows.isNotEmpty())
        assertEquals(info.cardLiftList!!.map { it.mealName }, rows)
    }

    @Test
    fun alreadyRealNameCopiesCardNumber() {
        val page = Robolectric.buildActivity(AlreadyRealNameActivity::class.java,
            Intent(app, AlreadyRealNameActivity::class.java).putExtra("alreadyId", card1)).setup().get()
        // Copying puts the alreadyId extra on the clipboard and confirms it with a toast.
        page.binding.copyButton.performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(card1, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("已复制当前卡号:$card1", ShadowToast.getTextOfLatestToast())
    }
}

/** A geocoder that finds one city, for the location path of the chat link. */
@Implements(Geocoder::class)
class CityGeocoder {
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> {
        onMainThread = Looper.myLooper() == Looper.getMainLooper()
        return listOf(Address(Locale.CHINA).apply { locality = "深圳市" })
    }

    companion object {
        /**
         * Null until the first lookup; each call overwrites it.
         */
        var onMainThread: Boolean? = null
    }
}
