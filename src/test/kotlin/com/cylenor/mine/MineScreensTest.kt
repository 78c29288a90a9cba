/*
 * Robolectric tests for the settings, nickname, logout, feedback, news, company and business
 * screens, run against TestBackend.server, checking both the views and what the server recorded.
 * Tests that need an account either save a UserBean directly in AccountManager or register one
 * through ServerApi with the SMS code the server reports. In both cases the account is saved
 * before the activity is built. Anything loaded or sent over the network is asserted behind a
 * waitFor poll. Local clicks, intents and results are asserted at once. Each test uses a different
 * phone number, so the accounts it touches on the server are its own.
 */
package com.cylenor.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.cylenor.TestBackend
import com.cylenor.data.AccountManager
import com.cylenor.data.Resource
import com.cylenor.data.ServerApi
import com.cylenor.data.model.UserBean
import com.cylenor.ui.consult.SendConsultActivity
import com.cylenor.ui.login.LoginActivity
import com.cylenor.ui.mine.SettingActivity
import com.cylenor.ui.news.NewsActivity
import com.cylenor.ui.news.NewsDataActivity
import com.cylenor.ui.system.BusinessActivity
import com.cylenor.ui.system.CompanyActivity
import com.cylenor.ui.system.UpdateUserActivity
import com.cylenor.waitFor
import com.cylenor.weight.dialog.CommonDialog
import com.cylenor.xingmengkeji.R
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MineScreensTest {
    /**
     * A getter, so every use reads TestBackend.server again rather than holding a copy taken when
     * the test instance was created.
     */
    private val server get() = TestBackend.server

    @Before
    fun backend() {
        // Reading the property before each test brings the server up before any activity or
        // ServerApi call in the test body runs.
        TestBackend.server
    }

    /** Settings of a user registered on the stand-in under [phone], with a nickname handed back by UpdateUserActivity. */
    private fun settingsWithNewNickname(phone: String, nickname: String): SettingActivity {
        // Registration needs the code the server generated for this phone, so sendSms must come
        // first and lastSmsCode is read back; the !! and the cast make the helper stop at once if
        // either step produced nothing usable.
        val user = runBlocking {
            ServerApi.obtain().sendSms(phone)
            ServerApi.obtain().register(phone, server.lastSmsCode(phone)!!.toInt())
        }
        // The user is saved before SettingActivity is built, so the screen starts with this
        // account already present.
        AccountManager.saveUser((user as Resource.Success).data)
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        with(setting.binding.settingHeader.mBinding.subtitleImg) {
            assertEquals(View.VISIBLE, visibility)
            assertTrue(drawable != null)
        }
        // Saving with no pending edit only shows the toast 暂无修改内容, which shows the save button
        // checks for an unsaved change first.
        setting.binding.titleBar.rightTextMenu.performClick()
        assertEquals("暂无修改内容", ShadowToast.getTextOfLatestToast())
        setting.binding.settingNickname.performClick()
        // Tapping the nickname row starts UpdateUserActivity for a result; the test delivers that
        // result itself under the "data" extra, the same key updateUserReturnsTrimmedText reads
        // back.
        val request = shadowOf(setting).nextStartedActivity
        assertEquals(UpdateUserActivity::class.java.name, request.component!!.className)
        shadowOf(setting).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("data", nickname))
        // The returned screen holds a nickname that is not yet saved; each caller then either
        // saves it or backs out.
        return setting
    }

    @Test
    fun savedNicknameReachesServerAndKeepsAvatar() {
        // Saving finishes the screen only after the server call returns, hence the waitFor on
        // isFinishing before the toast and stored values are checked.
        val setting = settingsWithNewNickname("13700000091", "小星")
        setting.binding.titleBar.rightTextMenu.performClick()
        waitFor { setting.isFinishing }
        assertEquals("保存信息成功", ShadowToast.getTextOfLatestToast())
        assertEquals("小星", server.usernameOf("13700000091"))
        assertEquals("小星", AccountManager.username)
        // headimgurl stays empty, so saving the nickname leaves the avatar field as it was.
        assertEquals("", AccountManager.headimgurl)
    }

    @Test
    fun backWithUnsavedNicknameAsksAndDiscards() {
        val setting = settingsWithNewNickname("13700000092", "小月")
        setting.binding.titleBar.backButton.performClick()
        // Back with an unsaved edit asks first through a CommonDialog instead of finishing right
        // away.
        waitFor { ShadowDialog.getLatestDialog() is CommonDialog }
        (ShadowDialog.getLatestDialog() as CommonDialog).commonViewHolder.binding.negativeButton.performClick()
        assertTrue(setting.isFinishing)
        // The negative button discards the edit, so the server keeps the default name: 用户 followed
        // by the phone's last four digits, here 0092.
        assertEquals("用户0092", server.usernameOf("13700000092"))
    }

    @Test
    fun logoutOpensLoginLoggedOut() {
        AccountManager.saveUser(UserBean(headimgurl = "", username = "", userphone = "13700000093"))
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // Logout takes effect synchronously, so the login state, the LoginActivity intent and
        // finishing are all checked without waiting.
        setting.binding.settingLogout.performClick()
        assertFalse(AccountManager.isLogin())
        assertEquals(LoginActivity::class.java.name, shadowOf(setting).nextStartedActivity.component!!.className)
        assertTrue(setting.isFinishing)
    }

    @Test
    fun updateUserReturnsTrimmedText() {
        val intent = Intent(RuntimeEnvironment.getApplication(), UpdateUserActivity::class.java)
            .putExtra("title", "修改昵称")
        val update = Robolectric.buildActivity(UpdateUserActivity::class.java, intent).setup().get()
        // The toolbar title comes from the "title" extra.
        assertEquals("修改昵称", update.binding.titleBar.tvTitle.text.toString())
        // Leading and trailing spaces are stripped: "  小星 " comes back as "小星" with RESULT_OK.
        update.binding.edit.setText("  小星 ")
        update.binding.titleBar.rightTextMenu.performClick()
        assertTrue(update.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(update).resultCode)
        assertEquals("小星", shadowOf(update).resultIntent.getStringExtra("data"))
    }

    @Test
    fun feedbackReachesWorkOrdersAndEmptyShowsServerMessage() {
        AccountManager.saveUser(UserBean(headimgurl = "", username = "", userphone = "13700000094"))
        val consult = Robolectric.buildActivity(SendConsultActivity::class.java).setup().get()
        // Sending empty content produces the toast 反馈内容不能为空 asynchronously, so the test polls for
        // it rather than asserting at once.
        consult.binding.sendConsult.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "反馈内容不能为空" }
        consult.binding.consultContent.setText("夜里信号不好")
        consult.binding.sendConsult.performClick()
        waitFor { consult.isFinishing }
        // Once non-empty content is sent and the screen finishes, the text must appear among the
        // server's work orders.
        assertTrue("夜里信号不好" in server.workOrderContents())
    }

    @Test
    fun newsListsNoticesAndTapOpensDetail() {
        val news = Robolectric.buildActivity(NewsActivity::class.java).setup().get()
        val adapter = news.adapter!!
        // The adapter is filled asynchronously, so the titles are only compared once data arrives,
        // in the order the server lists them.
        waitFor { adapter.data.isNotEmpty() }
        assertEquals(listOf("系统维护通知", "五一流量优惠"), adapter.data.map { it.title })
        val rv = news.binding.recyclerView
        // RecyclerView creates no rows until it is measured and laid out, so it gets a fixed 1080
        // by 4000 pixel size first.
        val spec = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY)
        rv.measure(spec, View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        // Adapter positions count header views, so the second notice sits at headerLayoutCount +
        // 1; with one header that is position 2.
        val row = rv.findViewHolderForAdapterPosition(adapter.headerLayoutCount + 1)!!.itemView
        assertEquals("五一流量优惠", row.findViewById<TextView>(R.id.title).text.toString())
        row.performClick()
        val open = shadowOf(news).nextStartedActivity
        assertEquals(NewsDataActivity::class.java.name, open.component!!.className)
        // The started intent itself is used to build NewsDataActivity, so the detail title proves
        // the tapped notice travels in that intent.
        val detail = Robolectric.buildActivity(NewsDataActivity::class.java, open).setup().get()
        assertEquals("五一流量优惠", detail.binding.title.text.toString())
    }

    @Test
    fun companyShowsServerCompanyNameAndBusinessItsImage() {
        val company = Robolectric.buildActivity(CompanyActivity::class.java).setup().get()
        // The company name only appears after the server answers, so the test waits for non-empty
        // text.
        waitFor { company.binding.nameView.text.isNotEmpty() }
        assertEquals("畅联物联科技有限公司", company.binding.nameView.text.toString())

        val business = Robolectric.buildActivity(BusinessActivity::class.java).setup().get()
        assertEquals("商务合作", business.binding.titleBar.tvTitle.text.toString())
        with(business.binding.businessImage) {
            assertEquals(View.VISIBLE, visibility)
            // A positive intrinsicWidth shows a real image was set on the business page, not just
            // an empty visible view.
            assertTrue(drawable.intrinsicWidth > 0)
        }
    }
}
