/*
 * Drives the login, add-card, card-list, phone-change and guide screens under Robolectric against
 * the shared backend. The helpers log in by saving a UserBean directly into AccountManager,
 * capture the next started activity, and lay out a RecyclerView so its item views exist. Each test
 * clicks real views, then waits on toasts, dialogs, finishing state or backend state instead of
 * fixed delays.
 */
package com.cylenor.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cylenor.TestBackend
import com.cylenor.data.AccountManager
import com.cylenor.data.model.UserBean
import com.cylenor.ui.GuideActivity
import com.cylenor.ui.MainActivity
import com.cylenor.ui.login.AddCardActivity
import com.cylenor.ui.login.LoginActivity
import com.cylenor.ui.login.UpdatePhoneActivity
import com.cylenor.ui.login.UserListActivity
import com.cylenor.waitFor
import com.cylenor.weight.dialog.CircleProgressDialog
import com.cylenor.weight.dialog.CommonDialog
import com.cylenor.xingmengkeji.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import storage.AgreementStore

@RunWith(RobolectricTestRunner::class)
class LoginFlowTest {
    private val server get() = TestBackend.server
    /**
     * Set inside the waitFor condition, because nextStartedActivity removes the intent it returns.
     */
    private var started: Intent? = null

    @Before
    fun backend() {
        TestBackend.server
    }

    /**
     * Logs out first, so LoginActivity starts with no user stored by an earlier test.
     */
    private fun loginScreen(): LoginActivity {
        AccountManager.logout()
        return Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    /**
     * Marks a phone as logged in without SMS, with an empty name and avatar.
     */
    private fun logIn(phone: String) =
        AccountManager.saveUser(UserBean(headimgurl = "", username = "", userphone = phone))

    private fun startedFrom(activity: Activity): String {
        // Returns the class name of the next activity the given one starts. The test fails if none
        // starts within waitFor's timeout.
        waitFor { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        return started!!.component!!.className
    }

    /**
     * RecyclerView creates view holders only during layout, so the list is measured and laid out
     * as a 1080 px square before the holder is looked up.
     */
    private fun itemView(rv: RecyclerView, position: Int): View {
        val spec = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY)
        rv.measure(spec, spec)
        rv.layout(0, 0, 1080, 1080)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun smsLoginAfterAgreeingOpensMainAndStoresUser() {
        val phone = "13700000071"
        val login = loginScreen()
        val b = login.binding
        // A tap with no phone entered must not request a code.
        b.sendCode.performClick()
        assertFalse(login.codeRequested)
        b.loginPhone.setText(phone)
        // With a phone entered but no code, the login button stays disabled.
        assertFalse(b.loginButton.isEnabled)
        b.sendCode.performClick()
        // Waits for the countdown label, which ends in "s", and checks that the button is locked
        // while it runs.
        waitFor { b.sendCode.text.endsWith("s") }
        assertFalse(b.sendCode.isEnabled)
        b.loginPsd.setText(server.lastSmsCode(phone)!!)
        assertTrue(b.loginButton.isEnabled)

        // The agreement checkbox was never ticked, so login first asks for consent in a
        // CommonDialog. Agreeing ticks the box and carries the login through to MainActivity.
        b.loginButton.performClick()
        val dialog = (ShadowDialog.getLatestDialog() as CommonDialog).commonViewHolder.binding
        assertEquals("同意并继续", dialog.positiveButton.text.toString())
        dialog.positiveButton.performClick()
        assertTrue(b.checkBox.isSelected)
        assertEquals(MainActivity::class.java.name, startedFrom(login))
        assertEquals(phone, AccountManager.userPhone)
        assertEquals(phone, AgreementStore.getPhone())
    }

    @Test
    fun wrongCodeStaysOnLoginWithServerMessage() {
        val login = loginScreen()
        val b = login.binding
        // Ticking the agreement first means no consent dialog appears, so the request goes
        // straight to the backend.
        b.checkBox.performClick()
        b.loginPhone.setText("13700000072")
        b.loginPsd.setText("1")
        b.loginButton.performClick()
        assertNull(ShadowDialog.getLatestDialog())
        // The backend's message is shown as a toast. Nothing is started, and no user is stored.
        waitFor { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertNull(shadowOf(login).nextStartedActivity)
        assertFalse(AccountManager.isLogin())
    }

    @Test
    fun addCardBindsKnownNumberToPhone() {
        logIn("13700000073")
        val add = Robolectric.buildActivity(AddCardActivity::class.java).setup().get()
        // Spaces around the number check that it is trimmed, because the result extra and the
        // backend binding both see the bare number.
        add.binding.cardEdit.setText(" $C3 ")
        add.binding.submitButton.performClick()
        waitFor { add.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
        // The result extra named "vcode" carries the card number that was entered.
        assertEquals(C3, shadowOf(add).resultIntent.getStringExtra("vcode"))
        assertEquals("13700000073", server.bindPhoneOf(C3))
    }

    @Test
    fun addCardRejectsBlankAndUnknownNumbers() {
        logIn("13700000076")
        val add = Robolectric.buildActivity(AddCardActivity::class.java).setup().get()
        // Blank input is rejected with a toast at once, before any request. An unknown number gets
        // the backend's message, and the screen stays open.
        add.binding.cardEdit.setText("   ")
        add.binding.submitButton.performClick()
        assertEquals("卡片号码不能为空", ShadowToast.getTextOfLatestToast())
        add.binding.cardEdit.setText("123")
        add.binding.submitButton.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "卡号不存在" }
        assertFalse(add.isFinishing)
    }

    @Test
    fun userListOffersAddSlotAndPicksCard() {
        logIn("13800000000")
        // Clears the chosen card, so the tap on a card below is what sets it.
        AccountManager.saveUserCardNo(null, null)
        val list = Robolectric.buildActivity(UserListActivity::class.java).setup().get()
        waitFor { list.adapter!!.data.isNotEmpty() }
        // The list has two items: card C1 at position 0 and the add-card slot at position 1.
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals(C1, list.adapter!!.data[0].iccidMark)
        val rv = list.binding.recyclerView
        val slot = itemView(rv, 1)
        assertEquals("+ 添加卡片", slot.findViewById<TextView>(R.id.cardNo).text.toString())
        // The add slot opens AddCardActivity and leaves the list open.
        slot.performClick()
        assertEquals(AddCardActivity::class.java.name, startedFrom(list))
        assertFalse(list.isFinishing)

        // Tapping a card stores its number and vcode, sets RESULT_OK and finishes the list.
        itemView(rv, 0).performClick()
        assertEquals(C1, AccountManager.userCardNo)
        assertEquals("V0001", AccountManager.userVCodeNo)
        assertEquals(Activity.RESULT_OK, shadowOf(list).resultCode)
        assertTrue(list.isFinishing)
    }

    @Test
    fun updatePhoneRebindsCardAndLogsOut() {
        val newPhone = "13700000074"
        logIn("13700000075")
        AccountManager.saveUserCardNo(null, null)
        val update = Robolectric.buildActivity(UpdatePhoneActivity::class.java).setup().get()
        val b = update.binding
        // An empty new phone is rejected with a toast before any SMS request.
        b.btnGetCode.performClick()
        assertEquals("新手机号不能为空", ShadowToast.getTextOfLatestToast())
        b.etNewPhone.setText(newPhone)
        b.btnGetCode.performClick()
        waitFor { server.lastSmsCode(newPhone) != null }
        // A wrong code shows the backend's message and keeps the user logged in.
        b.etCode.setText("1")
        b.btnConfirm.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertTrue(AccountManager.isLogin())

        b.etCode.setText(server.lastSmsCode(newPhone))
        // without a chosen card the rebind fails and the loading dialog goes away
        b.btnConfirm.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "卡号不存在" }
        // The most recent CircleProgressDialog belongs to this attempt and must have been
        // dismissed. The stored phone is still the old one.
        assertFalse(ShadowDialog.getShownDialogs().filterIsInstance<CircleProgressDialog>().last().isShowing)
        assertEquals("13700000075", AccountManager.userPhone)

        // With card C2 chosen, the rebind succeeds. The backend binds C2 to the new phone, the
        // account and card are cleared, and LoginActivity starts.
        AccountManager.saveUserCardNo(C2, "V0002")
        b.btnConfirm.performClick()
        assertEquals(LoginActivity::class.java.name, startedFrom(update))
        assertTrue(update.isFinishing)
        assertFalse(AccountManager.isLogin())
        assertTrue(AccountManager.userCardNo.isNullOrEmpty())
        assertEquals(newPhone, server.bindPhoneOf(C2))
    }

    @Test
    fun guideButtonFinishesWithOk() {
        val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        guide.binding.enterButton.performClick()
        assertTrue(guide.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(guide).resultCode)
    }

    private companion object {
        const val C1 = "89860000000000000001"
        const val C2 = "89860000000000000002"
        const val C3 = "89860000000000000003"
    }
}
