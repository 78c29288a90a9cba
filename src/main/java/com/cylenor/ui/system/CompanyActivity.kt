/*
 * Shows the company name and description. Once the activity is set up, it collects the view
 * model's companyInfo stream and copies each successful result into two text views. The title
 * bar's back button finishes the activity.
 */
package com.cylenor.ui.system

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.cylenor.base.BaseActivity
import com.cylenor.data.Resource
import com.cylenor.ui.system.viewmodel.CompanyViewModel
import databinding.ActivityCompanyBinding

class CompanyActivity : BaseActivity<ActivityCompanyBinding>(ActivityCompanyBinding::inflate) {

    private val viewModel by viewModels<CompanyViewModel>()

    override fun initActivity(savedInstanceState: Bundle?) {

        val titleBar = binding.titleBar
        titleBar.backButton.setOnClickListener(::closeOnClick)
        titleBar.tvTitle.text = "公司简介"

        // The coroutine is bound to lifecycleScope, so collection ends when the activity is
        // destroyed. Results that are not Resource.Success are skipped, so the views keep their
        // previous text.
        lifecycleScope.launchWhenCreated {
            viewModel.companyInfo.collect { result ->
                if (result is Resource.Success) {
                    val companyBean = result.data
                    binding.nameView.text = companyBean.companyName
                    binding.descView.text = companyBean.companyDescp
                }
            }
        }
    }

    private fun closeOnClick(view: View) {
        finish()
    }
}
