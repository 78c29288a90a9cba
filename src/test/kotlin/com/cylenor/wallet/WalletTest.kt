/*
 * Tests wallet recharge, payment result and recharge record screens against TestBackend.server.
 * Three cards are used so that each test works on its own card's orders and balance. The orders
 * and payWeChat helpers call ServerApi directly, to set up and read server state apart from the
 * UI. openWalletAndTapFirstOption saves a card, waits for the wallet's two recharge options and
 * opens the PayListDialog for the first one. server.markPaid turns an order paid, after which the
 * balance and the payment result page change. Order lists come back newest first: after two
 * payments, first() is the later one.
 */
package com.cylenor.wallet

import android.content.Intent
import com.cylenor.TestBackend
import com.cylenor.data.AccountManager
import com.cylenor.data.OrderRecordBean
import com.cylenor.data.RechargeBean
import com.cylenor.data.Resource
import com.cylenor.data.ServerApi
import com.cylenor.ui.recharge.OrderRecordActivity
import com.cylenor.ui.recharge.PayResourseActivity
import com.cylenor.ui.recharge.RechargeRecordListActivity
import com.cylenor.ui.wallet.WalletActivity
import com.cylenor.waitFor
import com.cylenor.weight.dialog.PayListDialog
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WalletTest {
    private val card1 = "89860000000000000001"
    /**
     * card2 is the card whose wallet balance falls short of the first recharge option.
     */
    private val card2 = "89860000000000000002"
    private val card3 = "89860000000000000003"
    private val server get() = TestBackend.server
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun backend() {
        TestBackend.server
    }

    /**
     * yuan(50.0) gives "¥50.00"; Locale.US keeps a dot as the decimal separator whatever the
     * default locale is.
     */
    private fun yuan(d: Double) = "¥" + String.format(Locale.US, "%.2f", d)

    private fun orders(card: String) =
        (runBlocking { ServerApi.obtain().getOrderList(card) } as Resource.Success<RechargeBean>).data.awoList

    private fun payByWeChat(card: String, money: String, option: String) =
        runBlocking { ServerApi.obtain().getPayLink(card, "2", "1", null, money, option, null, null, null) }

    private fun openWalletAndTapFirstOption(card: String, vcode: String): Pair<WalletActivity, PayListDialog> {
        AccountManager.saveUserCardNo(card, vcode)
        val wallet = Robolectric.buildActivity(WalletActivity::class.java).setup().get()
        // Two child rows mean both recharge options have loaded; the first option costs 50.00 in
        // these tests.
        waitFor { wallet.binding.recyclerView.childCount == 2 }
        wallet.binding.recyclerView.getChildAt(0).performClick()
        waitFor { ShadowDialog.getLatestDialog() is PayListDialog }
        return wallet to ShadowDialog.getLatestDialog() as PayListDialog
    }

    @Test
    fun rechargeIsPaidByTheChosenWeChatOrAlipayNotFromTheWallet() {
        val before = server.walletBalance(card1)
        val ordersBefore = orders(card1).size
        val (wallet, dialog) = openWalletAndTapFirstOption(card1, "V0001")
        assertEquals(yuan(before), wallet.binding.tvBalance.text.toString())
        assertEquals("¥50.00", dialog.binding.moneyTv.text.toString())
        with(dialog.binding) {
            val rows = listOf(walletPayLab, wxPayLab, alipayLab)
            fun selected() = rows.map { it.mBinding.selectView.isSelected }
            // The wallet row starts selected, yet paying for a wallet recharge from the wallet
            // itself is refused with a toast and creates no order.
            assertEquals(listOf(true, false, false), selected())
            payBtn.performClick()
            waitFor { ShadowToast.getTextOfLatestToast() == "余额充值不能使用余额支付" }
            assertEquals(ordersBefore, orders(card1).size)
            for ((row, name) in listOf(wxPayLab to "微信支付", alipayLab to "支付宝支付")) {
                row.performClick()
                // Selection is exclusive: only the tapped row is selected.
                assertEquals(rows.map { it === row }, selected())
                // The toast count is compared because both payment methods end with the same text,
                // so a text check alone could match the earlier toast.
                val toasts = ShadowToast.shownToastCount()
                payBtn.performClick()
                waitFor { ShadowToast.shownToastCount() > toasts }
                assertEquals("支付未完成", ShadowToast.getTextOfLatestToast())
                val order = orders(card1).first()
                // Each attempt creates a 50.00 order, newest first, with payStatus 0, meaning
                // unpaid, since no payment completes here.
                assertEquals(listOf("50.00", name, 0), listOf(order.orderMoney, order.payMethod, order.payStatus))
            }
        }
        // Unpaid orders leave the balance unchanged; marking index 1, the earlier WeChat order,
        // paid makes a new wallet screen show before + 50.
        assertEquals(before, server.walletBalance(card1), 0.001)
        server.markPaid(orders(card1)[1].orderNumber)
        val reopened = Robolectric.buildActivity(WalletActivity::class.java).setup().get()
        waitFor { reopened.binding.tvBalance.text.toString() == yuan(before + 50) }
    }

    @Test
    fun shortBalanceOffersTopUpInsteadOfTheWallet() {
        val (wallet, dialog) = openWalletAndTapFirstOption(card2, "V0002")
        with(dialog.binding) {
            // With too little balance the wallet row reads 去充值 and starts unselected.
            assertEquals("去充值", walletPayLab.mBinding.subtitle.text.toString())
            assertFalse(walletPayLab.mBinding.selectView.isSelected)
            walletPayLab.performClick()
            // Tapping it starts WalletActivity to top up and leaves the row unselected.
            assertEquals(WalletActivity::class.java.name, shadowOf(wallet).nextStartedActivity.component!!.className)
            assertFalse(walletPayLab.mBinding.selectView.isSelected)
        }
    }

    @Test
    fun payResultShowsSuccessOnlyForPaidOrder() {
        payByWeChat(card3, "50.00", "R1")
        val number = orders(card3).first().orderNumber
        fun result(): String {
            // Builds a new page on each call, so the status reflects the server state at that
            // moment; 查询支付结果… is the text shown while the lookup runs.
            val page = Robolectric.buildActivity(PayResourseActivity::class.java,
                Intent(app, PayResourseActivity::class.java).putExtra("orderNumber", number)).setup().get()
            waitFor { page.binding.tvPayStatus.text.toString() != "查询支付结果…" }
            return page.binding.tvPayStatus.text.toString()
        }
        assertEquals("订单支付失败，请退出重试", result())
        server.markPaid(number)
        assertEquals("订单成功，希望您使用愉快！", result())
        // An unknown order number yields the toast 订单不存在 instead of a status.
        Robolectric.buildActivity(PayResourseActivity::class.java,
            Intent(app, PayResourseActivity::class.java).putExtra("orderNumber", "CN-none")).setup()
        waitFor { ShadowToast.getTextOfLatestToast() == "订单不存在" }
    }

    @Test
    fun recordListOpensOrderDetails() {
        AccountManager.saveUserCardNo(card3, "V0003")
        payByWeChat(card3, "100.00", "R2")
        val expected = orders(card3)
        val list = Robolectric.buildActivity(RechargeRecordListActivity::class.java).setup().get()
        waitFor { list.binding.recyclerView.childCount > 0 }
        // The list shows the server's orders in the same order.
        assertEquals(expected.map(OrderRecordBean::orderNumber), list.adapter!!.data.map(OrderRecordBean::orderNumber))
        list.binding.recyclerView.getChildAt(0).performClick()
        // The intent started by tapping the first row is used to build the detail page, which must
        // describe expected.first(), the newest order.
        val detail = Robolectric.buildActivity(OrderRecordActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        val o = expected.first()
        with(detail.binding) {
            assertEquals(listOf("100.00", o.orderNumber, o.createTime, "充值100元", card3, "微信支付"),
                (listOf(tvOrderMoney.text) + listOf(itemOrderNumber, itemCreateTime, itemMealName, itemIccid, itemPayMethod)
                    .map { it.mBinding.titleRight.text }).map(CharSequence::toString))
        }
    }
}
