/*
 * Shows whether an order was paid. start passes the order number as an extra, and initActivity
 * reads it, wires the title bar and the recharge-record button, then calls loadData. loadData
 * collects the order resource flow from RechargeRecordViewModel. Each Success result updates the
 * status icon and text through showPayResult, and each Error shows a toast.
 */
package com.cylenor.ui.recharge

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.cylenor.base.BaseActivity
import com.cylenor.data.Resource
import com.cylenor.ui.recharge.viewmodel.RechargeRecordViewModel
import com.cylenor.xingmengkeji.R
import databinding.ActivityPayResourseBinding

class PayResourseActivity : BaseActivity<ActivityPayResourseBinding>(ActivityPayResourseBinding::inflate) {
    val viewModel by viewModels<RechargeRecordViewModel>()
    var orderNumber: String? = null

    override fun initActivity(savedInstanceState: Bundle?) {
        // Null when started without the extra; loadData then queries with an empty string instead.
        orderNumber = intent.getStringExtra("orderNumber")
        binding.toolbar.run {
            backButton.setOnClickListener {
                onBackClick()
            }
            tvTitle.text = "支付结果"
        }
        binding.btnRechargeRecord.setOnClickListener {
            onRechargeRecordClick()
        }

        loadData()
    }

    private fun onBackClick() {
        finish()
    }

    private fun onRechargeRecordClick() {
        // Opens the record list on top of this screen without finishing it, so pressing back
        // returns here.
        startActivity(Intent(this, RechargeRecordListActivity::class.java))
    }

    fun loadData() {
        // Collection starts once the activity reaches the created state and is tied to
        // lifecycleScope.
        lifecycleScope.launchWhenCreated {
            viewModel.loadOrderResource(orderNumber ?: "").collect { result ->
                if (result is Resource.Success) {
                    // Only a payStatus of exactly 1 counts as paid; any other value, for example 0
                    // or 2, shows the failure state. Results that are neither Success nor Error
                    // are ignored.
                    showPayResult(result.data.payStatus == 1)
                } else if (result is Resource.Error) {
                    // A null error message still produces a toast, but with empty text.
                    Toast.makeText(this@PayResourseActivity, result.message ?: "", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    fun showPayResult(isSuccess: Boolean) {
        binding.run {
            if (isSuccess) {
                ivPayStatus.setImageResource(R.drawable.icon_pay_success)
                tvPayStatus.text = "订单成功，希望您使用愉快！"
            } else {
                ivPayStatus.setImageResource(R.drawable.icon_pay_error)
                tvPayStatus.text = "订单支付失败，请退出重试"
            }
        }
    }

    companion object {
        /**
         * The order number travels as the "orderNumber" string extra read in initActivity.
         */
        fun start(context: Context, orderNumber: String) {
            context.startActivity(Intent(context, PayResourseActivity::class.java).putExtra("orderNumber", orderNumber))
        }
    }
}
