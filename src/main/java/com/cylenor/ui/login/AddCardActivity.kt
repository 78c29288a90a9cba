/*
 * Takes a card number from a text field and submits it through LoginViewModel.addCard. When the
 * returned flow emits Success, it hands the number back to the caller as the "vcode" result extra
 * and closes. Blank input is rejected with a toast and never reaches the view model. A clear
 * button empties the field, and a TextWatcher hides that button while the field is empty and shows
 * it otherwise.
 */
package com.cylenor.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import com.cylenor.base.BaseActivity
import com.cylenor.data.Resource
import com.cylenor.ktx.gone
import com.cylenor.ktx.visible
import com.cylenor.ui.login.viewmodel.LoginViewModel
import databinding.ActivityAddCardBinding

class AddCardActivity : BaseActivity<ActivityAddCardBinding>(ActivityAddCardBinding::inflate) {

    private val viewModel: LoginViewModel by viewModels()

    override fun initActivity(savedInstanceState: Bundle?) {
        with(binding) {
            titleBar.backButton.setOnClickListener {
                //关闭
                finish()
            }
            titleBar.tvTitle.text = "登录卡片"
            // 确认
            submitButton.setOnClickListener {
                // Trimming first makes input of only spaces count as empty, e.g. "  " trims to ""
                // and falls to the else branch.
                if (cardEdit.text.toString().trim().isNotEmpty()) {
                    // Each tap starts its own collection in lifecycleScope, which is cancelled
                    // when the activity is destroyed.
                    this@AddCardActivity.lifecycleScope.launch {
                        viewModel.addCard(cardEdit.text.toString().trim()).collect {
                            // Only Success and Error are acted on; any other Resource state the
                            // flow emits is ignored.
                            when (it) {
                                is Resource.Success -> {
                                    // The number is read and trimmed from the field again here, so
                                    // the caller gets whatever the field holds when Success
                                    // arrives.
                                    setResult(
                                        Activity.RESULT_OK,
                                        Intent().putExtra("vcode", cardEdit.text.toString().trim())
                                    )
                                    Toast.makeText(
                                        this@AddCardActivity,
                                        "添加卡片成功",
                                        Toast.LENGTH_SHORT
                                    ).apply { show() }
                                    // setResult is called before finish, so the caller receives
                                    // RESULT_OK together with the extra.
                                    finish()
                                }

                                is Resource.Error -> {
                                    Toast.makeText(
                                        this@AddCardActivity,
                                        it.message.toString(),
                                        Toast.LENGTH_SHORT
                                    ).apply { show() }
                                }

                                else -> {}
                            }
                        }
                    }
                } else {
                    Toast.makeText(this@AddCardActivity, "卡片号码不能为空", Toast.LENGTH_SHORT)
                        .apply { show() }
                }
            }
            // 清除
            clean.setOnClickListener {
                cardEdit.setText("")
            }
            // 监听输入框
            cardEdit.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Runs on every edit, including setText("") from the clear button, which hides
                    // that button again.
                    if (s.isNullOrEmpty()) {
                        clean.gone()
                    } else clean.visible()
                }

                override fun afterTextChanged(s: Editable?) {}
            })
        }
    }
}
