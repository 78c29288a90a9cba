/*
 * Web pages in the X5 WebView with JavaScript on, using the URL from the "url" argument that
 * newInstance sets.
 */
package com.cylenor.ui.web

import android.os.Bundle
import androidx.core.os.bundleOf
import com.cylenor.base.BaseFragment
import com.tencent.smtt.sdk.WebViewClient
import databinding.BrowserTbsBinding

/**
 * X5 WebView 打开网页（商城、客服等）
 */
class BrowserTBSFragment : BaseFragment<BrowserTbsBinding>(BrowserTbsBinding::inflate) {

    override fun initFragment(savedInstanceState: Bundle?) {
        mBinding.webView.webViewClient = WebViewClient()
        mBinding.webView.settings.javaScriptEnabled = true
        // A missing "url" argument loads an empty string.
        mBinding.webView.loadUrl(arguments?.getString("url") ?: "")
    }

    companion object {
        fun newInstance(url: String) = BrowserTBSFragment().apply { arguments = bundleOf("url" to url) }
    }
}
