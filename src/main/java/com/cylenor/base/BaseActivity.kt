/*
 * Base for view-binding screens. onCreate inflates the binding through the constructor's inflate
 * function, sets its root as content and only then calls initActivity, so subclasses can use
 * binding there. It also offers toggles for the action bar, the fullscreen flag and the status
 * bar, plus one reusable loading dialog.
 */
package com.cylenor.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.viewbinding.ViewBinding
import com.cylenor.weight.dialog.CircleProgressDialog

/**
 * 页面基类：inflate 出 binding 并设为内容，然后调用 initActivity
 */
abstract class BaseActivity<VB : ViewBinding>(private val inflate: (LayoutInflater) -> VB) : AppCompatActivity() {

    /**
     * Set in onCreate before initActivity runs. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: VB

    private var loadingDialog: CircleProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = inflate(layoutInflater)
        setContentView(binding.root)
        initActivity(savedInstanceState)
    }

    abstract fun initActivity(savedInstanceState: Bundle?)

    fun setShowTitleBar(show: Boolean) {
        // Does nothing when the theme provides no action bar, because supportActionBar is then
        // null.
        if (show) supportActionBar?.show() else supportActionBar?.hide()
    }

    fun setFullScreen(fullScreen: Boolean) {
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    fun setStatusBarVisible(visible: Boolean) {
        // The compat insets controller hides only the status bars. This is separate from the
        // FLAG_FULLSCREEN window flag that setFullScreen sets.
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        if (visible) {
            controller?.show(WindowInsetsCompat.Type.statusBars())
        } else {
            controller?.hide(WindowInsetsCompat.Type.statusBars())
        }
    }

    fun showLoading() {
        // The dialog is created on the first call and reused after that, so repeated calls show
        // the same instance.
        loadingDialog = loadingDialog ?: CircleProgressDialog(this)
        loadingDialog?.show()
    }

    fun dismissLoading() {
        // Does nothing if showLoading was never called.
        loadingDialog?.dismiss()
    }
}
