/*
 * Hosts one web page in a fragment chosen from the launch intent. start packs a URL and an
 * optional coupon as extras. initActivity reads them back and picks one of three pages: the coupon
 * page, the plain page for the user agreement and privacy policy links, or the TBS page for
 * everything else. The chosen fragment is kept in a field whose type onKeyDown checks later, so
 * the back key first walks the page's web history and only then falls back to the default
 * handling.
 */
package com.cylenor.ui.web

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import com.cylenor.base.BaseActivity
import com.cylenor.base.BaseFragment
import com.cylenor.data.model.CouponBean
import com.cylenor.xingmengkeji.R
import config.AgreementLinks
import databinding.ActivityBrowserBinding

class BrowserActivity : BaseActivity<ActivityBrowserBinding>(ActivityBrowserBinding::inflate) {

    companion object {

        /**
         * The keys "url" and "coupon" must match the ones read in initActivity, and a null coupon
         * leads to one of the non-coupon pages.
         */
        fun start(context: Context, url: String, item: CouponBean? = null) {
            val intent = Intent(context, BrowserActivity::class.java)
                .putExtra("url", url)
                .putExtra("coupon", item)
            context.startActivity(intent)
        }
    }

    private var url: String? = null

    private var fragment: BaseFragment<*>? = null

    /**
     * Only the back key is handled here, and it is consumed only when the web view has history to
     * go back to; otherwise the activity's default key handling runs.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val f = fragment
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event)
        } else if (f is BrowserFragment) {
            // Reads the first attached fragment, which is the one added in initActivity, so the
            // cast matches the type checked on the field.
            val fragment = supportFragmentManager.fragments[0]
            val webView = (fragment as BrowserFragment).mBinding.webView
            if (webView.canGoBack()) {
                webView.goBack()
                return true
            }
        } else if (f is BrowserTBSFragment) {
            val fragment = supportFragmentManager.fragments[0]
            val webView = (fragment as BrowserTBSFragment).mBinding.webView
            if (webView.canGoBack()) {
                webView.goBack()
                return true
            }
        } else if (f is BrowserCouponFragment) {
            val fragment = supportFragmentManager.fragments[0]
            val webView = (fragment as BrowserCouponFragment).mBinding.webView
            if (webView.canGoBack()) {
                webView.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun initActivity(savedInstanceState: Bundle?) {
        this.url = intent?.getStringExtra("url")
        val coupon = intent?.getParcelableExtra<CouponBean>("coupon")
        // The cases are checked in order, so a coupon wins over the URL even for an agreement
        // link. A null URL fails both prefix checks and lands on the TBS page, and a missing URL
        // is passed on as an empty string.
        fragment = when {
            coupon != null -> BrowserCouponFragment.newInstance(url ?: "", coupon = coupon)
            url?.startsWith(AgreementLinks.userAgreementUrl()) == true || url?.startsWith(AgreementLinks.privacyPolicyUrl()) == true -> BrowserFragment.newInstance(url ?: "")
            else -> BrowserTBSFragment.newInstance(url ?: "")
        }
        // After a restore the fragment manager brings the page back itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.content, fragment!!)
                .commit()
        }
    }
}
