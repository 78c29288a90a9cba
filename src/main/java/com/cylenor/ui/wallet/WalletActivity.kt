/*
 * Shows the user's wallet balance and coupon amount with a list of recharge options, and lets the
 * user pay for one of them. When the activity starts it loads the wallet for the stored card
 * number, fills the two amount labels and the list, and keeps the result in walletBean. Tapping an
 * option fetches the pay methods, opens the pay dialog, and hands the chosen type to pay, which on
 * success replaces walletBean and the labels. The tap handler passes walletBean with !!, so the
 * initial wallet load must have succeeded before any option is tapped.
 */
package com.cylenor.ui.wallet

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.cylenor.base.BaseActivity
import com.cylenor.data.AccountManager
import com.cylenor.data.Resource
import com.cylenor.data.model.WalletBean
import com.cylenor.data.model.wallListItem
import com.cylenor.ktx.visible
import com.cylenor.ktx.showPayDialog
import com.cylenor.ui.recharge.RechargeRecordListActivity
import com.cylenor.weight.dialog.PayType
import com.cylenor.xingmengkeji.R
import kotlinx.coroutines.launch
import databinding.ActivityWalletBinding
import adapter.WalletAdapter
import com.cylenor.ui.wallet.viewmodel.WalletViewModel

class WalletActivity : BaseActivity<ActivityWalletBinding>(ActivityWalletBinding::inflate) {

    companion object {
        /**
         * Entry point that needs only a context; no extras are put on the intent.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, WalletActivity::class.java))
        }
    }

    private val adapter by lazy { WalletAdapter() }
    private val viewModel by viewModels<WalletViewModel>()
    /**
     * Null until getWalletInfo succeeds, then replaced by each successful payment result; it is
     * the object handed to the pay dialog.
     */
    private var walletBean: WalletBean? = null

    override fun initActivity(savedInstanceState: Bundle?) {
        with(binding.titleBar) {
            backButton.setOnClickListener {
                finish()
            }
            tvTitle.text = "余额充值"
            rightTextMenu.visible()
            rightTextMenu.text = "充值明细"
            rightTextMenu.setTextColor(ContextCompat.getColor(this@WalletActivity, R.color.color_333333))
            rightTextMenu.setOnClickListener {
                startActivity(Intent(this@WalletActivity, RechargeRecordListActivity::class.java))
            }
        }
        binding.recyclerView.isNestedScrollingEnabled = false
        adapter.setOnItemClickListener { _, _, position ->
            lifecycleScope.launchWhenStarted {
                val listItem = adapter.data[position]
                // A missing card number is sent as an empty string instead of stopping the
                // request.
                val cardNo = AccountManager.userCardNo ?: ""
                // The pay method list is fetched again on every tap; a non-Success result ends the
                // tap with no dialog and no message.
                val rechargeRes = viewModel.getRechargeList(cardNo, "2")
                if (rechargeRes is Resource.Success) {
                    showPayDialog(
                        this@WalletActivity,
                        rechargeRes.data,
                        listItem.name,
                        listItem.rechargeMoney,
                        walletBean!!
                    ) { payType, payListBean, dialog ->
                        when (payType) {
                            // The dialog is passed to pay so it closes only after a successful
                            // payment; on an error it stays open for another choice.
                            PayType.wallet -> {
                                pay(listItem, "2", dialog)
                            }

                            PayType.wxPay -> {
                                pay(listItem, "1", dialog)
                            }

                            PayType.alipay -> {
                                pay(listItem, "3", dialog)
                            }
                        }
                    }
                }
            }

        }
        binding.recyclerView.adapter = adapter
        // launchWhenStarted suspends this load while the activity is stopped and resumes it once
        // started again.
        lifecycleScope.launchWhenStarted {
            val cardNo = AccountManager.userCardNo ?: ""
            val result = viewModel.getWalletInfo(cardNo)
            if (result is Resource.Success) {
                walletBean = result.data
                binding.tvBalance.text = "¥${walletBean?.walletBalance}"
                binding.tvCouponMoney.text = "¥${walletBean?.couponMoney}"
                // The recharge options come from the wallet response itself, so the list stays
                // empty until a load succeeds.
                adapter.setList(walletBean?.list)
            }
        }
    }

    /**
     * 以 payMethod（"2" 余额、"1" 微信、"3" 支付宝）支付所点的充值选项；成功后显示返回的钱包
     */
    private fun pay(item: wallListItem, payMethod: String, dialog: Dialog) {
        // Plain launch keeps the payment request running while the activity is stopped, ending
        // only when its lifecycle is destroyed.
        lifecycleScope.launch {
            val result = viewModel.getPayLink(AccountManager.userCardNo ?: "", payMethod, item.rechargeMoney, item.id)
            if (result is Resource.Success) {
                dialog.dismiss()
                // Only walletBean and the two labels are refreshed here; the option list keeps its
                // earlier data.
                walletBean = result.data
                binding.tvBalance.text = "¥${walletBean?.walletBalance}"
                binding.tvCouponMoney.text = "¥${walletBean?.couponMoney}"
                Toast.makeText(this@WalletActivity, "支付成功", Toast.LENGTH_SHORT).show()
            } else if (result is Resource.Error) {
                // Results that are neither Success nor Error give no feedback, and a null error
                // message shows an empty toast.
                Toast.makeText(this@WalletActivity, result.message ?: "", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
