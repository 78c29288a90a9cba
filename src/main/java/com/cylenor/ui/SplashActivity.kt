/*
 * Runs the splash flow. It loads agreement links, shows a consent dialog if agreement is still
 * pending, then checks the server version before opening the main or login screen. getVersion
 * stores the update dialog, APK link and version in fields. The permission callback registered in
 * initActivity reads those fields later to name and start the download. If the update finishes
 * downloading, the install-sources settings page opens, and onInstallResult either installs or
 * closes the splash.
 */
package com.cylenor.ui

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import config.AgreementLinks
import com.cylenor.base.BaseActivity
import com.cylenor.data.AccountManager
import com.cylenor.data.Resource
import com.cylenor.ktx.highlightSpan
import com.cylenor.ktx.gone
import com.cylenor.ktx.registerPermissions
import com.cylenor.ktx.showCommonDialog
import com.cylenor.ktx.visible
import com.cylenor.ui.home.viewmodel.HomeViewModel
import com.cylenor.ui.login.LoginActivity
import com.cylenor.ui.login.viewmodel.LoginViewModel
import com.cylenor.weight.NoUnderLineClickSpan
import com.cylenor.weight.dialog.UpdateDialog
import com.cylenor.xingmengkeji.R
import databinding.ActivitySplashBinding
import storage.AgreementStore
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect

class SplashActivity : BaseActivity<ActivitySplashBinding>(ActivitySplashBinding::inflate) {

    val loginViewModel: LoginViewModel by viewModels()

    private val homeViewModel: HomeViewModel by viewModels()

    /**
     * Set only when the server version is newer; the permission and install callbacks call it
     * through safe calls, so they do nothing while it is null.
     */
    var updateDialog: UpdateDialog? = null

    /**
     * Parsed server version, or null when the version text is not a number; it also becomes the
     * prefix of the saved APK file name.
     */
    var versionCode: Long? = 0

    var apkUrl: String? = null

    var permissionLauncher: ActivityResultLauncher<Array<String>>? = null

    var settingsLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Requested only after the user presses the positive button of the update dialog.
     */
    val permissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * 处理"安装未知应用"设置页返回的结果
     */
    private fun onInstallResult(result: ActivityResult) {
        // Any result other than RESULT_OK, such as backing out of the settings page, closes the
        // splash instead of continuing to log in.
        if (result.resultCode == RESULT_OK) {
            updateDialog?.installApk()
        } else {
            finish()
        }
    }

    override fun initActivity(savedInstanceState: Bundle?) {
        setFullScreen(false)

        // Both launchers are registered here, in initActivity, and later code only launches them.
        settingsLauncher =
            registerForActivityResult(
                ActivityResultContracts.StartActivityForResult(),
                ::onInstallResult
            )

        permissionLauncher = registerPermissions {
            if (it) {
                // The file name is "/" + versionCode + the text after the last slash of apkUrl.
                // For example, version 101100 and link "a/b/app.apk" give "/101100app.apk".
                updateDialog?.startDown(
                    apkUrl ?: "",
                    "/" + versionCode + apkUrl?.substring(
                        apkUrl?.lastIndexOf(
                            "/"
                        )!! + 1
                    )
                ) {
                    // After the download completes, this sends the user to the per-package setting
                    // for installing unknown apps, and the result returns to onInstallResult.
                    lifecycleScope.launchWhenCreated {

                        settingsLauncher?.let { launcher ->
                            val intent =
                                Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                            intent.data = Uri.parse("package:${packageName}")
                            launcher.launch(intent)
                        }
                    }
                }
            }
        }
        // collect only returns when the URL flow completes, so the consent check below waits for
        // it. A missing or failed list leaves the links as empty strings.
        lifecycleScope.launchWhenCreated {
            // 协议链接先从 H5 列表取得，加载失败时仍弹出协议对话框
            homeViewModel.getUrlList().collect { listData ->
                if (listData is Resource.Success) {
                    listData.data.apply {
                        // 用户条款
                        AgreementLinks.setUserAgreementUrl(firstOrNull { it.ltype == 10 }?.link ?: "")
                        // 隐私政策
                        AgreementLinks.setPrivacyPolicyUrl(firstOrNull { it.ltype == 8 }?.link ?: "")
                    }
                }
            }
            // While consent is still pending, nothing proceeds until the user answers the dialog;
            // otherwise the flow goes straight to initCreate.
            if (AgreementStore.isAgreementPending()) {
                val spanString = SpannableString(
                    "请您务必审慎阅读、充分理解\"服务协议\"和\"隐私政策\"各条款，包括但不限于:" +
                            "为了向您提供完整服务，我们需要收集您的设备信息、操作日志等个人信息。" +
                            "你可以在'设置'中查看、变更，删除个人信息并管理你的授权，你可阅读" +
                            "《用户协议》和《隐私政策》了解详细信息。如你同意，请点击\"同意\"开始接收我们的服务"
                )

                val noUnderLineClickSpan =
                    NoUnderLineClickSpan(url = AgreementLinks.privacyPolicyUrl(),
                        ContextCompat.getColor(this@SplashActivity, R.color.color_624CC2))

                // The offsets are fixed character positions in the message above, so they must be
                // changed whenever its wording changes.
                spanString.setSpan(
                    noUnderLineClickSpan,
                    111,
                    117,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                // The copy constructor keeps the first span, so privacySpanString carries both
                // clickable links, and it is the string actually shown.
                val privacySpanString = SpannableString(spanString)
                privacySpanString.setSpan(
                    NoUnderLineClickSpan(url = AgreementLinks.userAgreementUrl(),
                        ContextCompat.getColor(this@SplashActivity, R.color.color_624CC2)),
                    spanString.length - 41,
                    spanString.length - 35,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )

                // These ranges are counted back from the end of the text, so they shift if the
                // closing sentence changes length.
                binding.root.highlightSpan(privacySpanString,spanString.length - 34,
                    spanString.length - 28,
                    ContextCompat.getColor(this@SplashActivity, R.color.color_da824b))
                binding.root.highlightSpan(privacySpanString,spanString.length - 41,
                    spanString.length - 35,
                    ContextCompat.getColor(this@SplashActivity, R.color.color_da824b))

                // Declining closes the app at the splash; any other button counts as agreement.
                val dialog =
                    showCommonDialog("用户协议及隐私政策", privacySpanString,
                        "拒绝", "同意") { which, dialog ->
                        when (which) {
                            DialogInterface.BUTTON_NEGATIVE -> {
                                finish()
                            }

                            else -> {
                                // initCreate is a suspend function, so agreeing starts a
                                // coroutine. It clears the pending flag before continuing, so the
                                // dialog is not shown on later launches.
                                lifecycleScope.launchWhenCreated {
                                    AgreementStore.setAgreementPending(false)
                                    dialog.dismiss()
                                    initCreate()
                                }
                            }
                        }
                    }
                // A transparent highlight removes the tap background on links. LinkMovementMethod
                // below is what makes the clickable spans respond to taps.
                dialog.commonViewHolder.binding.messageText.highlightColor =
                    ContextCompat.getColor(this@SplashActivity, android.R.color.transparent)
                dialog.commonViewHolder.binding.messageText.movementMethod =
                    LinkMovementMethod.getInstance()
                dialog.show()
            } else {
                initCreate()
            }

        }
    }

    private suspend fun initCreate() {
        // Waits one second before the version check starts.
        delay(1000)
        lifecycleScope.launchWhenCreated {
            getVersion {
                val phone = AccountManager.userPhone
                // Only a stored phone and a stored card number together open the main screen;
                // otherwise the login screen opens. In both cases finish removes the splash.
                if (!phone.isNullOrEmpty() && !AccountManager.userCardNo.isNullOrEmpty()) {
                    startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                } else {
                    startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
                }
                finish()
            }
        }
    }

    /**
     * call is the continuation into routing. It runs when no newer version exists, when the
     * version request gives any non-success result, or when the update dialog is answered with a
     * button other than positive.
     */
    fun getVersion(call: () -> Unit) {
        lifecycleScope.launchWhenCreated {
            loginViewModel.getVersion().collect {
                when (it) {
                    is Resource.Success -> {
                        // The version text is trimmed and parsed as a Long. Text that is not a
                        // number gives null, which compares as 0, so no update is offered.
                        versionCode = it.data.version?.trim()?.toLongOrNull()
                        // 服务端版本号高于当前版本号 101093 时提示更新
                        if ((versionCode ?: 0L) > 101093L) {

                            apkUrl = it.data.dwnlink ?: ""

                            // The positive button only asks for storage permissions. The download
                            // starts in the permission callback only when it reports true.
                            updateDialog = UpdateDialog(this@SplashActivity, "发现新版本", it.data.tips ?: "") { which, _ ->
                                when (which) {
                                    DialogInterface.BUTTON_POSITIVE -> {
                                        permissionLauncher?.launch(permissions)
                                    }

                                    else -> {
                                        call()
                                    }
                                }
                            }
                            // A non-forced update can be dismissed and shows the negative button.
                            // A forced one blocks cancelling and hides that button.
                            if (!it.data.isForceUpVer) {
                                updateDialog?.let { dialog ->
                                    dialog.setCancelable(true)
                                    dialog.setCanceledOnTouchOutside(true)
                                    dialog.binding.negativeButton.visible()
                                }
                            } else {
                                updateDialog?.let { dialog ->
                                    dialog.setCancelable(false)
                                    dialog.setCanceledOnTouchOutside(false)
                                    dialog.binding.negativeButton.gone()
                                }
                            }
                            updateDialog?.show()
                        } else {
                            // When the server version is not newer, the flow goes straight on to
                            // routing.
                            call()
                        }
                    }

                    else -> {
                        // Failed or loading results also continue to routing, so a version check
                        // error does not block startup.
                        call()
                    }
                }
            }
        }
    }

}
