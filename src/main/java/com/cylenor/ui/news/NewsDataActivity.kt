/*
 * Shows one news item taken from the "bean" intent extra: the title and date go into text views,
 * and the HTML body is shown in a configured web view. initActivity reads the extra, then bindData
 * sets up the web view before loading the content. Download requests from the page are handed to
 * another app through a VIEW intent.
 */
package com.cylenor.ui.news

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.cylenor.base.BaseActivity
import com.cylenor.data.model.NewsBean
import com.tencent.smtt.sdk.WebSettings
import databinding.ActivityNewsDataBinding
import config.AgreementLinks

class NewsDataActivity : BaseActivity<ActivityNewsDataBinding>(ActivityNewsDataBinding::inflate) {

    /**
     * Null when the extra is absent, in which case bindData fills in nothing.
     */
    private var bean: NewsBean? = null

    override fun initActivity(savedInstanceState: Bundle?) {
        binding.toolbar.backButton.setOnClickListener { onBackClick(it) }
        binding.toolbar.tvTitle.text = "资讯详情"
        
        bean = intent?.getParcelableExtra("bean")
        
        bindData()
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun bindData() {
        bean?.let {
            binding.title.text = it.title
            binding.date.text = it.createDateStr
            
            // The settings are applied before loadDataWithBaseURL so the content renders with
            // them.
            setupWebView()
            
            // The body sits between AgreementLinks.htmlHeader() and the closing body and html
            // tags; a null htmltxt becomes the literal text "null" through toString.
            val htmlData = AgreementLinks.htmlHeader() + it.htmltxt.toString() + "</body></html>"
            // With a null base URL, relative links in the body are resolved against about:blank.
            binding.webView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null)
        }
    }

    private fun setupWebView() {
        val webView = binding.webView
        
        webView.requestFocus()
        webView.requestFocusFromTouch()
        webView.isFocusable = true
        webView.isFocusableInTouchMode = true
        webView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY

        // The ?. call skips clearing the scrollbar track drawables when x5WebViewExtension is
        // null.
        webView.x5WebViewExtension?.setVerticalTrackDrawable(null)
        webView.x5WebViewExtension?.setHorizontalTrackDrawable(null)

        webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            onDownloadRequested(url, userAgent, contentDisposition, mimetype, contentLength)
        }
        
        // With a transparent color and a background alpha of 0, the activity's background shows
        // through the page.
        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.background.alpha = 0
        
        val webSettings = webView.settings
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.builtInZoomControls = false
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.savePassword = false
        webSettings.saveFormData = false
        webSettings.setGeolocationEnabled(true)
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.allowFileAccess = true
        webSettings.loadsImagesAutomatically = true
        webSettings.defaultTextEncodingName = "UTF-8"
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.databaseEnabled = true
        webSettings.setAppCacheEnabled(true)
    }

    private fun onDownloadRequested(
        url: String,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        // The URL opens in any app that handles a VIEW intent for it, and NEW_TASK starts that app
        // in its own task. If nothing handles it or the start fails, the exception is caught and
        // nothing happens.
        val intent = Intent("android.intent.action.VIEW").apply {
            data = Uri.parse(url)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            startActivity(intent)
        } catch (e: Exception) {
        }
    }
}
