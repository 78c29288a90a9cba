/*
 * Shows a static screen where the title bar gets a fixed title and its back button finishes the
 * activity; nothing else is wired up here.
 */
package com.cylenor.ui.system

import android.os.Bundle
import android.view.View
import com.cylenor.base.BaseActivity
import databinding.ActivityBusinessBinding

class BusinessActivity : BaseActivity<ActivityBusinessBinding>(ActivityBusinessBinding::inflate) {

    override fun initActivity(savedInstanceState: Bundle?) {
        val titleBar = binding.titleBar
        titleBar.backButton.setOnClickListener(::closeOnClick)
        titleBar.tvTitle.text = "商务合作"
    }

    private fun closeOnClick(view: View) {
        finish()
    }

}
