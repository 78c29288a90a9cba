/*
 * Agreement and privacy pages in the platform WebView with JavaScript on, using the URL from the
 * "url" argument that newInstance sets.
 */
package com.cylenor.ui.web

import android.os.Bundle
import android.webkit.WebViewClient
import androidx.core.os.bundleOf
import com.cylenor.base.BaseFragment
import databinding.FragmentBrowserBinding

/**
 * 系统 WebView 打开协议与隐私页
 */
class BrowserFragment : BaseFragment<FragmentBrowserBinding>(FragmentBrowserBinding::inflate) {

    override fun initFragment(savedInstanceState: Bundle?) {
        mBinding.webView.webViewClient = WebViewClient()
        mBinding.webView.settings.javaScriptEnabled = true
        // A missing "url" argument loads an empty string.
        mBinding.webView.loadUrl(arguments?.getString("url") ?: "")
    }

    companion object {
        fun newInstance(url: String) = BrowserFragment().apply { arguments = bundleOf("url" to url) }
    }
}
