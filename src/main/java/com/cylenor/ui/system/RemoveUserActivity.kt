/*
 * Shows an account-removal screen whose back button finishes the activity. Tapping the feedback
 * view builds a pre-filled mail-compose intent and opens it through a system chooser.
 */
package com.cylenor.ui.system

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.cylenor.base.BaseActivity
import databinding.ActivityRemoveUserBinding

class RemoveUserActivity : BaseActivity<ActivityRemoveUserBinding>(ActivityRemoveUserBinding::inflate) {

    override fun initActivity(savedInstanceState: Bundle?) {
        val titleBar = binding.titleBar
        titleBar.backButton.setOnClickListener(::closeOnClick)
        titleBar.tvTitle.text = "注销账号"

        binding.feedbackView.setOnClickListener(::sendFeedbackEmail)
    }

    private fun closeOnClick(view: View) {
        finish()
    }

    private fun sendFeedbackEmail(view: View) {
        // ACTION_SENDTO with a mailto URI limits the apps offered to those that handle mailto. The
        // same recipient is also added as CC, and the body starts empty.
        val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@mail.example"))
        emailIntent.putExtra(Intent.EXTRA_CC, arrayOf("support@mail.example"))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "申请注销便易充账号")
        emailIntent.putExtra(Intent.EXTRA_TEXT, "")
        // Wrapping the intent in createChooser shows the app picker every time instead of going
        // straight to a default app.
        startActivity(Intent.createChooser(emailIntent, "请选择打开应用"))
    }
}
