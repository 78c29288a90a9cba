/*
 * Order list for the current card. initActivity adds the title bar, and createAdapter returns a
 * RechargeRecordAdapter whose clicks open OrderRecordActivity for the tapped order. loadData
 * fetches the orders once, then hands the list to the adapter or toasts the error.
 */
package com.cylenor.ui.recharge

import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import adapter.RechargeRecordAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cylenor.base.BaseListActivity
import com.cylenor.data.AccountManager
import com.cylenor.data.OrderRecordBean
import com.cylenor.data.Resource
import com.cylenor.ui.recharge.viewmodel.RechargeRecordViewModel
import databinding.TitleBarBinding
import kotlinx.coroutines.launch

/**
 * 充值明细：当前卡片的订单，点击查看订单详情
 */
class RechargeRecordListActivity : BaseListActivity<OrderRecordBean>() {
    private val viewModel by viewModels<RechargeRecordViewModel>()

    override fun initActivity(savedInstanceState: Bundle?) {
        // Inflated with the container as parent but not attached, so its layout params fit and
        // setToolbarView can insert it at the top.
        setToolbarView(TitleBarBinding.inflate(layoutInflater, binding.container, false).apply {
            tvTitle.text = "充值明细"
            backButton.setOnClickListener { finish() }
        }.root)
    }

    override fun createAdapter(): BaseQuickAdapter<OrderRecordBean, out BaseViewHolder> = RechargeRecordAdapter().apply {
        setOnItemClickListener { _, _, position -> OrderRecordActivity.start(this@RechargeRecordListActivity, getItem(position)) }
    }

    override fun loadData() {
        lifecycleScope.launch {
            // With no card number, an empty string is sent as the card.
            viewModel.getOrderList(AccountManager.userCardNo ?: "").collect {
                // An Error without a message shows an empty toast. Any other resource falls
                // through with no effect.
                when (it) {
                    is Resource.Success -> setListData(it.data.awoList)
                    is Resource.Error -> Toast.makeText(this@RechargeRecordListActivity, it.message ?: "", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
