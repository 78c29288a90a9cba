/*
 * Shows a feedback form whose send button passes the stored user phone and the trimmed text to
 * ConsultViewModel. It then collects the returned flow, closing the screen on Success and showing
 * a toast on Error. Other states, such as loading, are ignored.
 */
package com.cylenor.ui.consult

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import util.DimensionUtils
import com.cylenor.base.BaseActivity
import com.cylenor.data.AccountManager
import com.cylenor.data.Resource
import com.cylenor.ktx.setGradient
import com.cylenor.ui.consult.viewmodel.ConsultViewModel
import com.cylenor.xingmengkeji.R
import databinding.ActivitySendConsultBinding

class SendConsultActivity : BaseActivity<ActivitySendConsultBinding>(BindingInflater) {

    val viewModel: ConsultViewModel by viewModels()

    override fun initActivity(savedInstanceState: Bundle?) {
        // 配置标题栏
        binding.titleBar.backButton.setOnClickListener(this::onBackClicked)
        binding.titleBar.tvTitle.text = "意见反馈"

        // Start and end use the same colour resource, so the gradient renders as one uniform
        // colour.
        val start = ContextCompat.getColor(this, R.color.color_feb33e)
        val end = ContextCompat.getColor(this, R.color.color_feb33e)
        // The 100 is in dp and is converted to pixels for the current screen density before
        // setGradient receives it.
        binding.sendConsult.setGradient(
            intArrayOf(start, end),
            DimensionUtils.dp2px(this, 100)
        )
        // 设置发送按钮点击事件
        binding.sendConsult.setOnClickListener(this::onSendClicked)
    }
    
    /**
     * 处理返回按钮点击事件
     */
    private fun onBackClicked(view: View) {
        finish()
    }
    
    /**
     * Each tap launches a new coroutine. launchWhenResumed pauses the block while the activity is
     * not resumed, and lifecycleScope cancels it on destroy.
     */
    private fun onSendClicked(view: View) {
        // 发送请求
        lifecycleScope.launchWhenResumed {
            // The text is trimmed but not checked here, so whitespace-only input is submitted as
            // an empty string.
            viewModel.submitConsult(
                AccountManager.userPhone,
                binding.consultContent.text.toString().trim()
            ).collect {
                when (it) {
                    is Resource.Success -> {
                        // Finishing the activity also ends this collection, because lifecycleScope
                        // is cancelled with it.
                        finish()
                    }
                    is Resource.Error -> {
                        Toast.makeText(this@SendConsultActivity, it.message.toString(), Toast.LENGTH_SHORT).show()
                    }
                    else -> {
                        // 其他状态不处理
                    }
                }
            }
        }
    }

    /**
     * The companion object itself is the inflater function passed to the BaseActivity constructor.
     */
    companion object BindingInflater: (LayoutInflater) -> ActivitySendConsultBinding {
        override fun invoke(inflater: LayoutInflater): ActivitySendConsultBinding {
            return ActivitySendConsultBinding.inflate(inflater)
        }

    }
}
