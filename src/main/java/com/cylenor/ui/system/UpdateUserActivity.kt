/*
 * Edits one profile field. The title and hint come from the "title" and "hint" extras, and 确定
 * returns the input as "data".
 */
package com.cylenor.ui.system

import android.content.Intent
import android.os.Bundle
import com.cylenor.base.BaseActivity
import com.cylenor.ktx.visible
import databinding.ActivityUpdateUserBinding

/**
 * 修改单项资料：标题与提示来自 "title" / "hint"，确定后以 "data" 返回输入内容
 */
class UpdateUserActivity : BaseActivity<ActivityUpdateUserBinding>(ActivityUpdateUserBinding::inflate) {

    override fun initActivity(savedInstanceState: Bundle?) {
        // A missing extra gives null, which leaves the title empty.
        binding.titleBar.tvTitle.text = intent.getStringExtra("title")
        binding.titleBar.backButton.setOnClickListener { finish() }
        binding.edit.hint = intent.getStringExtra("hint")
        binding.titleBar.rightTextMenu.visible()
        binding.titleBar.rightTextMenu.text = "确定"
        binding.titleBar.rightTextMenu.setOnClickListener {
            // The input is trimmed, so spaces-only input returns "". Leaving through the back
            // button sets no result, which the caller sees as RESULT_CANCELED.
            setResult(RESULT_OK, Intent().putExtra("data", binding.edit.text.toString().trim()))
            finish()
        }
    }
}
