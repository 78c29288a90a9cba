/*
 * Drives a phone-number and SMS-code sign-in screen. Tapping send-code asks the view model for a
 * code; a success disables that button and starts a 60-second countdown that re-enables it. The
 * login button stays enabled only while both fields hold text, and a tap logs in right away if the
 * agreement box is selected, otherwise only after the user accepts a dialog. A successful login
 * stores the user and starts MainActivity through a result launcher, whose RESULT_OK reply
 * replaces this screen with a new MainActivity.
 */
package com.cylenor.ui.login

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import config.AgreementLinks
import com.cylenor.base.BaseActivity
import com.cylenor.data.AccountManager
import com.cylenor.data.Resource
import com.cylenor.data.model.UserBean
import databinding.ActivityLoginBinding
import com.cylenor.ktx.setClickSpan
import com.cylenor.ktx.showCommonDialog
import com.cylenor.ui.MainActivity
import com.cylenor.ui.login.viewmodel.LoginViewModel
import com.cylenor.ui.web.BrowserActivity
import com.cylenor.weight.NoUnderLineClickSpan
import com.cylenor.xingmengkeji.R
import kotlinx.coroutines.launch

/**
 * 登录页面
 */
class LoginActivity : BaseActivity<ActivityLoginBinding>(LoginBindingInflater) {

    /**
     * Supplies the sendCode and login flows that the click handlers collect inside lifecycleScope.
     */
    val viewModel: LoginViewModel by viewModels()
    /**
     * One timer instance is reused for every successful code request; restarting it resets the
     * countdown to the full 60 seconds.
     */
    private val countDownTimer = SmsCountDownTimer(60 * 1000)
    /**
     * Guards send-code taps: set just before a request and cleared by handleSendCodeResult on
     * every result it receives.
     */
    var codeRequested = false
    private var mainLauncher: ActivityResultLauncher<Intent>? = null

    override fun onDestroy() {
        // Cancelling stops further onTick and onFinish calls, which would otherwise keep writing
        // to the binding after the screen is gone.
        countDownTimer.cancel()
        super.onDestroy()
    }

    override fun initActivity(savedInstanceState: Bundle?) {
        setStatusBarVisible(false)

        // Registered during initActivity, since Android only allows result launchers to be registered
        // before the activity is started. Only a RESULT_OK return from MainActivity opens a fresh
        // MainActivity and closes login; any other result leaves the login screen showing.
        mainLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_OK) {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        }
        binding.backButton.setOnClickListener {
            finish()
        }

        // Prefills the stored phone number, or leaves the field blank when none is stored.
        binding.loginPhone.setText(AccountManager.userPhone ?: "")

        // Agreement consent is tracked through isSelected, not a checked state, and always starts
        // unselected; the icon must be swapped by hand to match it.
        binding.checkBox.isSelected = false
        binding.checkBox.setImageResource(R.drawable.icon_no_check)
        binding.checkBox.setOnClickListener {
            binding.checkBox.isSelected = !binding.checkBox.isSelected
            binding.checkBox.setImageResource(if (binding.checkBox.isSelected) R.drawable.icon_check else R.drawable.icon_no_check)
        }

        // In this text, 7 to 13 covers the first bracketed title and 14 to 20 the second, end
        // excluded; the second call is given the first call's result so both links are applied to
        // one text.
        val userAgreementText = binding.agreement.setClickSpan(
            "登录即表明同意《用户协议》和《隐私协议》", 7, 13
        ) {
            startActivity(Intent(this, BrowserActivity::class.java).putExtra("url", AgreementLinks.userAgreementUrl()))
        }
        val agreementText = binding.agreement.setClickSpan(
            userAgreementText, 14, 20
        ) {
            startActivity(Intent(this, BrowserActivity::class.java).putExtra("url", AgreementLinks.privacyPolicyUrl()))
        }
        // A transparent highlight keeps a tapped link from flashing a background, and
        // LinkMovementMethod is what lets the click spans receive taps.
        binding.agreement.setHighlightColor(ContextCompat.getColor(this, android.R.color.transparent))
        binding.agreement.movementMethod = LinkMovementMethod.getInstance()
        binding.agreement.text = agreementText

        binding.sendCode.setOnClickListener {
            // A tap is ignored while a request is pending or when the phone field is empty.
            if (!codeRequested) {
                if (binding.loginPhone.text.isNotEmpty()) {
                    // only block further requests while one is actually in flight
                    codeRequested = true
                    // Moves focus to the code field so the user can type the code as soon as it
                    // arrives.
                    binding.loginPsd.requestFocus()
                    lifecycleScope.launch {
                        viewModel.sendCode(binding.loginPhone.text).collect { result ->
                            handleSendCodeResult(result)
                        }
                    }
                }
            }
        }

        // Both watchers apply the same rule, so editing either field re-checks the button.
        binding.loginPhone.mBinding.inputEdit.addTextChangedListener(PhoneInputWatcher(binding))

        binding.loginPsd.mBinding.inputEdit.addTextChangedListener(PasswordInputWatcher(binding))

        // Sets the starting state, which matters when the phone number was prefilled above.
        binding.loginButton.isEnabled = binding.loginPhone.text.isNotEmpty() &&
                (binding.loginPsd.text.isNotEmpty())

        binding.loginButton.setOnClickListener {
            // The enabled state uses untrimmed text, so a field with only spaces enables the
            // button, but this check makes such a tap do nothing.
            if (binding.loginPhone.text.trim().isNotEmpty() && binding.loginPsd.text.trim().isNotEmpty()) {
                if (!binding.checkBox.isSelected) {
                    val agreement = SpannableString("我已阅读并同意《梦醒5G隐私协议》")
                    // Indices 7 to 17 cover the whole bracketed title in this message, so only
                    // that part is a link to the privacy policy.
                    agreement.setSpan(NoUnderLineClickSpan(
                        AgreementLinks.privacyPolicyUrl(), ContextCompat.getColor(this, R.color.color_624CC2)
                    ), 7, 17, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    showCommonDialog(
                        null, message = agreement, positive = "同意并继续"
                    ) { which, dialog ->
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            binding.checkBox.isSelected = true
                            binding.checkBox.setImageResource(R.drawable.icon_check)
                            login()
                        }
                        dialog.dismiss()
                    }.apply {
                        // The message needs the same movement method as the agreement text, or its
                        // link span would not react to taps.
                        with(commonViewHolder.binding.messageText) {
                            this.setHighlightColor(
                                ContextCompat.getColor(
                                    this@LoginActivity, android.R.color.transparent
                                )
                            )
                            this.movementMethod = LinkMovementMethod.getInstance()
                            this.textSize = 13f
                        }
                    }
                } else {
                    login()
                }
            }
        }
    }

    private fun login() {
        lifecycleScope.launch {
            // The phone is sent trimmed, while the code must parse as an Int.
            val phone = binding.loginPhone.text.trim()
            // A code that is not a number is not sent.
            val code = binding.loginPsd.text.trim().toIntOrNull() ?: return@launch
            viewModel.login(phone, code).collect { result ->
                handleLoginResult(result)
            }
        }
    }

    private fun handleSendCodeResult(result: Resource<*>) {
        // Cleared before branching, so any result, not only success or error, allows a new tap.
        codeRequested = false
        when (result) {
            is Resource.Success -> {
                // Disabled until the timer's onFinish, so further requests are blocked for the
                // countdown even though codeRequested is already false.
                binding.sendCode.isEnabled = false
                countDownTimer.start()
            }
            is Resource.Error -> {
                // Shows the error message, which appears as the text "null" when the message is
                // absent.
                Toast.makeText(this, result.message.toString(), Toast.LENGTH_SHORT).show()
            }
            else -> {}
        }
    }

    private fun handleLoginResult(result: Resource<UserBean>) {
        when (result) {
            is Resource.Success -> {
                // The user is saved before MainActivity starts, so it is stored whatever result
                // MainActivity later returns.
                AccountManager.saveUser(result.data)
                launchMainActivity()
            }
            is Resource.Error -> {
                Toast.makeText(this, result.message ?: "", Toast.LENGTH_SHORT).show()
            }
            else -> {}
        }
    }

    private fun launchMainActivity() {
        // mainLauncher is set in initActivity, so this call does nothing only if it runs before
        // that.
        mainLauncher?.launch(Intent(this, MainActivity::class.java))
    }

    /**
     * Passed to BaseActivity's constructor as the function that inflates this screen's layout.
     */
    object LoginBindingInflater : (LayoutInflater) -> ActivityLoginBinding {
        override fun invoke(inflater: LayoutInflater): ActivityLoginBinding {
            return ActivityLoginBinding.inflate(inflater)
        }
    }

    inner class SmsCountDownTimer(millis: Long) : CountDownTimer(millis, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Adds one to the whole seconds left, so 59,500 ms shows "60s" and 400 ms shows "1s",
            // never "0s".
            binding.sendCode.text = "${millisUntilFinished / 1000 + 1}s"
        }

        override fun onFinish() {
            // Restores the button's label and lets the user request another code.
            binding.sendCode.isEnabled = true
            binding.sendCode.text = "获取验证码"
        }
    }

    private class PhoneInputWatcher(private val binding: ActivityLoginBinding) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            binding.loginButton.isEnabled = binding.loginPhone.text.isNotEmpty() &&
                    (binding.loginPsd.text.isNotEmpty())
        }
    }

    private class PasswordInputWatcher(private val binding: ActivityLoginBinding) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            binding.loginButton.isEnabled = binding.loginPhone.text.isNotEmpty() &&
                    (binding.loginPsd.text.isNotEmpty())
        }
    }

}
