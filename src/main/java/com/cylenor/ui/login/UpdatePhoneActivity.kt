/*
 * Lets a logged-in user move the account to a new phone number in two steps: request a
 * verification code, then confirm it. Tapping the code button asks the view model for a code and,
 * on success, starts a 60-second countdown while the button stays disabled. Confirming checks the
 * code first and calls updatePhone with the stored card number only after that check succeeds. A
 * successful update clears the saved card data, logs out and opens LoginActivity after a short
 * delay. Both button paths and onDestroy use the same countdown timer.
 */
package com.cylenor.ui.login

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.cylenor.base.BaseActivity
import com.cylenor.data.AccountManager
import com.cylenor.data.Resource
import com.cylenor.ui.login.viewmodel.UpdatePhoneViewModel
import databinding.ActivityUpdatePhoneBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

class UpdatePhoneActivity : BaseActivity<ActivityUpdatePhoneBinding>(ActivityUpdatePhoneBinding::inflate) {

    val viewModel: UpdatePhoneViewModel by viewModels()

    /**
     * Fills the title, current phone and card number from AccountManager, then wires the two
     * buttons. No request is made until a button is tapped.
     */
    override fun initActivity(savedInstanceState: Bundle?) {
        binding.titleBar.tvTitle.text = "切换绑定手机"
        binding.tvCurrentPhone.text = "${AccountManager.userPhone}"
        binding.tvCardNo.text = "${AccountManager.userCardNo}"

        binding.btnGetCode.setOnClickListener { v ->
            if (binding.etNewPhone.text.isEmpty()) {
                Toast.makeText(this, "新手机号不能为空", Toast.LENGTH_SHORT).show()
            } else {
                lifecycleScope.launchWhenCreated {
                    // Disabled before the request so a second tap cannot start another one. It is
                    // re-enabled only by the Error branch below or by the timer's onFinish.
                    binding.btnGetCode.isEnabled = false
                    viewModel.getVerifyCode(binding.etNewPhone.text.toString()).collect { result ->
                        when (result) {
                            is Resource.Success -> {
                                // On success the button stays disabled, and the timer's ticks show
                                // the remaining seconds on it.
                                countDownTimer.start()
                            }

                            is Resource.Error -> {
                                Toast.makeText(this@UpdatePhoneActivity, "${result.message}", Toast.LENGTH_SHORT).show()
                                binding.btnGetCode.isEnabled = true
                                countDownTimer.cancel()
                            }
                        }
                    }
                }
            }

        }
        binding.btnConfirm.setOnClickListener { v ->
            if (binding.etNewPhone.text.isEmpty()) {
                Toast.makeText(this, "新手机号不能为空", Toast.LENGTH_SHORT).show()
            } else if (binding.etCode.text.isEmpty()) {
                Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show()
            } else {
                lifecycleScope.launchWhenCreated {
                    showLoading()
                    // The code is parsed to Int, and text that does not parse becomes 0 but is
                    // still sent. For example, "12a4" becomes 0, and "0123" is sent as 123 because
                    // the leading zero is lost.
                    viewModel.checkVerifyCode(
                        binding.etNewPhone.text.toString(),
                        binding.etCode.text.toString().toIntOrNull() ?: 0
                    ).collect { result ->
                        when (result) {
                            is Resource.Success -> {
                                // The phone update starts only after the code check returns
                                // Success.
                                viewModel.updatePhone("${AccountManager.userCardNo}", binding.etNewPhone.text.toString(), true).catch {
                                    // An exception from the update flow only hides the loading
                                    // indicator, and no message is shown.
                                    dismissLoading()
                                }.collect { res ->
                                    when (res) {

                                        is Resource.Success -> {
                                            // Clears the stored card data before logout, so
                                            // nothing from this account remains after the switch.
                                            AccountManager.saveUserCardNo(null, null)
                                            Toast.makeText(
                                                this@UpdatePhoneActivity,
                                                "手机更换成功,请重新登录",
                                                Toast.LENGTH_SHORT
                                            ).show()
                                            AccountManager.logout()
                                            // Suspends for 500 ms so the toast is visible before
                                            // LoginActivity starts. It is cancelled along with
                                            // lifecycleScope if the activity is destroyed first.
                                            delay(500)
                                            startActivity(
                                                Intent(
                                                    this@UpdatePhoneActivity,
                                                    LoginActivity::class.java
                                                )
                                            )
                                            // Removes this screen so Back does not return to the
                                            // finished update.
                                            finish()
                                        }


                                        is Resource.Error -> {
                                            Toast.makeText(
                                                this@UpdatePhoneActivity,
                                                "${res.message}",
                                                Toast.LENGTH_SHORT
                                            ).show()
                                            // Hiding the loading indicator lets the user correct
                                            // input and retry. On success it stays up until
                                            // finish.
                                            dismissLoading()
                                        }
                                    }

                                }


                            }

                            is Resource.Error -> {
                                Toast.makeText(
                                    this@UpdatePhoneActivity,
                                    "${result.message}",
                                    Toast.LENGTH_SHORT
                                ).show()
                                // A failed code check ends here, and updatePhone is not called.
                                dismissLoading()
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Runs for 60000 ms and ticks every 1000 ms, only after a code request succeeds.
     */
    private val countDownTimer = object : CountDownTimer(60000, 1000) {
        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            // Adding 1 makes the label run from 60 down to 1 instead of 59 to 0. For example,
            // 59500 ms left gives 59500 / 1000 = 59, which is shown as "60s".
            binding.btnGetCode.text = "${millisUntilFinished / 1000 + 1}s"
        }

        override fun onFinish() {
            // Restores the button so a new code can be requested.
            binding.btnGetCode.isEnabled = true
            binding.btnGetCode.text = "获取验证码"
        }
    }

    override fun onDestroy() {
        // Cancelled before super.onDestroy so no tick or finish callback writes to the binding
        // after the activity is gone.
        countDownTimer.cancel()
        super.onDestroy()
    }
}
