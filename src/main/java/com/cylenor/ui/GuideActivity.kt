/*
 * Hides the title bar and closes the guide when the enter button is tapped, handing RESULT_OK back
 * to whichever activity started it for a result. The companion object is passed to BaseActivity as
 * the function that inflates the view binding.
 */
package com.cylenor.ui

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.cylenor.base.BaseActivity
import databinding.ActivityGuideBinding

/**
 * 引导页 Activity
 *
 * 点击按钮后以 RESULT_OK 结束当前页面。
 */
class GuideActivity : BaseActivity<ActivityGuideBinding>(BindingInflater) {

    override fun initActivity(savedInstanceState: Bundle?) {
        setShowTitleBar(false)
        binding.enterButton.setOnClickListener { v: View -> finishWithOk(v) }
    }

    private fun finishWithOk(v: View) {
        // The result must be set before finish() so that it travels back with the closing
        // activity.
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object BindingInflater : (LayoutInflater) -> ActivityGuideBinding {
        override fun invoke(inflater: LayoutInflater): ActivityGuideBinding =
            ActivityGuideBinding.inflate(inflater)
    }
}
