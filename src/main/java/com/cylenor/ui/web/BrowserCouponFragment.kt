/*
 * Coupon page in the X5 WebView with JavaScript on. It loads the coupon's link, or the "url"
 * argument when there is no link.
 */
package com.cylenor.ui.web

import android.os.Bundle
import androidx.core.os.bundleOf
import com.cylenor.base.BaseFragment
import com.cylenor.data.model.CouponBean
import com.tencent.smtt.sdk.WebViewClient
import databinding.BrowserTbsBinding

/**
 * 优惠券页：打开优惠券的链接，没有时打开 url
 */
class BrowserCouponFragment : BaseFragment<BrowserTbsBinding>(BrowserTbsBinding::inflate) {

    override fun initFragment(savedInstanceState: Bundle?) {
        val coupon = arguments?.getParcelable<CouponBean>("coupon")
        // Setting a WebViewClient keeps navigation inside this WebView instead of handing links to
        // an outside browser.
        mBinding.webView.webViewClient = WebViewClient()
        mBinding.webView.settings.javaScriptEnabled = true
        // Falls back from the coupon link to "url" and then to ""; e.g. a coupon with a null link
        // loads url.
        mBinding.webView.loadUrl(coupon?.link ?: arguments?.getString("url") ?: "")
    }

    companion object {
        fun newInstance(url: String, coupon: CouponBean) =
            BrowserCouponFragment().apply { arguments = bundleOf("url" to url, "coupon" to coupon) }
    }
}
