package com.cylenor.ui.wallet

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.cylenor.base.BaseActivity
import com.cylenor.data.AccountManager
import com.cylenor.data.Resource
import com.cylenor.data.model.WalletBean
import com.cylenor.ktx.show
import com.cylenor.ktx.showPayDialog
import com.cylenor.ui.recharge.RechargeRecordListActivity
import com.cylenor.weight.dialog.PayType
import com.cylenor.xingmengkeji.R
import d3.ActivityWalletBinding
import h3.WalletAdapter
import i3.WalletViewModel

/**
 * Balance screen: shows the wallet balance and coupon amount, lists recharge options, and opens a
 * pay dialog for the option tapped.
 */
class WalletActivity : BaseActivity<ActivityWalletBinding>(ActivityWalletBinding::inflate) {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, WalletActivity::class.java))
        }
    }

    private val adapter by lazy { WalletAdapter() }
    private val viewModel by viewModels<WalletViewModel>()
    private var walletBean: WalletBean? = null

    override fun onCreateContent(savedInstanceState: Bundle?) {
        with(binding.titleBar) {
            ivBack.setOnClickListener {
                finish()
            }
            tvTitle.text = "余额充值"
            tvRight.show()
            tvRight.text = "充值明细"
            tvRight.setTextColor(ContextCompat.getColor(this@WalletActivity, R.color.color_333333))
            tvRight.setOnClickListener {
                startActivity(Intent(this@WalletActivity, RechargeRecordListActivity::class.java))
            }
        }
        // Nested scrolling is off so the list scrolls together with its parent instead of on its
        // own.
        binding.recyclerView.isNestedScrollingEnabled = false
        adapter.setOnItemClickListener { _, _, position ->
            lifecycleScope.launchWhenStarted {
                // The item is read by position only once the coroutine runs, so it reflects the
                // adapter data at that moment.
                val listItem = adapter.data[position]
                // With no card number stored, an empty string is sent instead of skipping the
                // request.
                val phone = AccountManager.getUserCardNo() ?: ""
                // Pay options are fetched again on every tap rather than cached.
                val rechargeRes = viewModel.getRechargeList(phone, "2")
                // Any result other than success shows no dialog and no message.
                if (rechargeRes is Resource.Success) {
                    showPayDialog(
                        this@WalletActivity,
                        rechargeRes.data,
                        listItem.name,
                        listItem.rechargeMoney,
                        walletBean!!
                    ) { payType, payListBean, dialog ->
                        when (payType) {
                            PayType.wallet -> {

                            }

                            PayType.wxPay -> {

                            }

                            PayType.alipay -> {

                            }
                        }
                    }
                }
            }

        }
        binding.recyclerView.adapter = adapter
        // The block runs only while the activity is at least started, and suspends when it is
        // stopped.
        lifecycleScope.launchWhenStarted {
            val phone = AccountManager.getUserCardNo() ?: ""
            val result = viewModel.getWalletInfo(phone)
            if (result is Resource.Success) {
                walletBean = result.data
                binding.tvBalance.text = "¥${walletBean?.walletBalance}"
                binding.tvCouponMoney.text = "¥${walletBean?.couponMoney}"
                // The tappable options come from the same wallet response that fills the balance.
                adapter.setList(walletBean?.list)
            }
        }
    }
}
