/*
 * Home tab. Whenever AccountManager.userCard changes, loadCardInfo fetches the current card
 * through the activity-scoped HomeViewModel and fills the number, status, flow and expiry views on
 * success. The flow search entry opens FlowSearchListActivity with the card info as the "bean"
 * extra.
 */
package com.cylenor.ui.home

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.cylenor.base.BaseFragment
import com.cylenor.data.AccountManager
import com.cylenor.data.Resource
import com.cylenor.ui.home.viewmodel.HomeViewModel
import com.cylenor.ui.recharge.FlowSearchListActivity
import com.tencent.smtt.sdk.WebView
import databinding.FragmentHomeBinding
import kotlinx.coroutines.launch

/**
 * 首页：当前卡片的状态、流量与失效时间
 */
class HomeFragment : BaseFragment<FragmentHomeBinding>(FragmentHomeBinding::inflate) {

    /**
     * activityViewModels shares one HomeViewModel with the host activity and its other fragments.
     */
    private val viewModel: HomeViewModel by activityViewModels()

    override fun initFragment(savedInstanceState: Bundle?) {
        // Observing with viewLifecycleOwner stops updates once the view is destroyed. It
        // redelivers the latest value when the view is created again, which triggers a fresh load.
        AccountManager.userCard.observe(viewLifecycleOwner) { loadCardInfo() }
    }

    private fun loadCardInfo() {
        // Without a card number, nothing is requested and the views keep their layout text.
        val cardNo = AccountManager.userCardNo ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            // Only Success updates the views. Any other resource is ignored.
            viewModel.getCardInfo(cardNo).collect { resource ->
                if (resource is Resource.Success) {
                    val info = resource.data
                    mBinding.cardNo.text = info.iccid
                    mBinding.cardStatus.text = info.getCardStatusTv()
                    mBinding.remainFlow.text = info.remainFlow
                    // e.g. used "1GB" and total "10GB" give "已用 1GB / 共 10GB"; a null side prints
                    // as empty.
                    mBinding.usedFlow.text = "已用 ${info.usedFlow ?: ""} / 共 ${info.totalFlow ?: ""}"
                    mBinding.expireDate.text = info.getExpireEx() ?: ""
                    // Set again on each success, so the click always passes the latest info.
                    mBinding.flowSearch.setOnClickListener {
                        startActivity(Intent(requireContext(), FlowSearchListActivity::class.java).putExtra("bean", info))
                    }
                }
            }
        }
    }

    /** 首页没有网页 */
    fun getWebView(): WebView? = null

    fun goBack() {
        // A no-op here, because getWebView returns null.
        getWebView()?.goBack()
    }
}
