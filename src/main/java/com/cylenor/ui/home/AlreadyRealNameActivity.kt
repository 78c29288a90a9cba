/*
 * Shows a card number passed in through the launching intent, lets the user copy it to the
 * clipboard once, and passes it to the application's launchMiniProgram when save is tapped. Both
 * listeners read the cardNo field, which initActivity fills before either can fire.
 */
package com.cylenor.ui.home

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.widget.Toast
import com.cylenor.base.BaseActivity
import com.cylenor.base.CyleNorApplication
import databinding.ActivityAlreadyRealnameBinding

class AlreadyRealNameActivity : BaseActivity<ActivityAlreadyRealnameBinding>(
    ActivityAlreadyRealnameBinding::inflate
) {
    // 卡号
    private var cardNo: String? = ""

    override fun initActivity(savedInstanceState: Bundle?) {
        with(binding) {
            titleBar.backButton.setOnClickListener {
                // 关闭
                finish()
            }
            titleBar.tvTitle.text = "实名认证"

            // 获取卡号
            cardNo = intent?.getStringExtra("alreadyId")
            cardNoText.text = cardNo.toString()

            // 复制
            var isCopy = false
            copyButton.setOnClickListener {
                // 复制卡号到剪贴板
                if (!isCopy) {
                    isCopy = true
                    copyButton.alpha = 0.8f
                    val clipboardManager =
                        getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("simple text", cardNo))
                    Toast.makeText(
                        this@AlreadyRealNameActivity,
                        "已复制当前卡号:$cardNo",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            // 保存
            saveButton.setOnClickListener {
                CyleNorApplication.instance.launchMiniProgram(cardNo.toString())
            }
        }
    }
}
