/*
 * Lets the signed-in user change nickname and avatar, open the privacy and agreement pages, and
 * log out. The title bar's "保存" text stores an unsaved-changes flag in its isSelected state. The
 * nickname editor result and a successful crop set the flag, and the save click and back
 * navigation both read it. The avatar goes through a choice dialog, a permission launcher, the
 * camera or gallery launcher, then the crop launcher, which stores the path in avatarPath.
 * saveUser sends the nickname, plus the avatar when one was picked, through viewModel.updateUser,
 * stores the returned user on success and closes.
 */
package com.cylenor.ui.mine

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.cylenor.base.BaseActivity
import com.cylenor.data.AccountManager
import com.cylenor.data.Resource
import databinding.ActivitySettingBinding
import com.cylenor.ktx.getPermissions
import com.cylenor.ktx.launchCaptureCrop
import com.cylenor.ktx.launchCrop
import com.cylenor.ktx.registerCameraPermission
import com.cylenor.ktx.registerGalleryPermission
import com.cylenor.ktx.showChoiceDialog
import com.cylenor.ktx.showConfirmDialog
import com.cylenor.ktx.visible
import com.cylenor.ui.login.LoginActivity
import com.cylenor.ui.login.viewmodel.LoginViewModel
import com.cylenor.ui.system.UpdateUserActivity
import com.cylenor.ui.web.BrowserActivity
import com.cylenor.xingmengkeji.R
import util.DimensionUtils
import config.AgreementLinks
import util.ImageFileHelper
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

/**
 * 设置页面
 * - 保存操作：
 *   1. 如果修改了头像，随用户信息一起上传头像图片
 *   2. 如果只修改了昵称文本，只调用更新接口，不传图片
 *   3. 两者都无变化时，点击保存提示暂无修改内容
 */
class SettingActivity : BaseActivity<ActivitySettingBinding>(ActivitySettingBinding::inflate) {

    /**
     * Only updateUser is called on this view model here.
     */
    val viewModel: LoginViewModel by viewModels()

    // 昵称修改回调
    private var nicknameLauncher: ActivityResultLauncher<Intent>? = null
    // 拍照回调
    private var captureLauncher: ActivityResultLauncher<Intent>? = null
    // 相册回调（接收系统相册返回的uri）
    private var galleryLauncher: ActivityResultLauncher<Intent>? = null
    // 裁剪回调
    private var cropLauncher: ActivityResultLauncher<Intent>? = null

    // 选择的头像路径（最终待上传）
    private var avatarPath: String? = null
    // 相机权限
    var cameraPermissionLauncher: ActivityResultLauncher<Array<String>>? = null
        /**
         * The permission launchers can be read from outside but are only assigned in initActivity.
         */
        private set
    // 相册权限
    var galleryPermissionLauncher: ActivityResultLauncher<Array<String>>? = null
        private set

    /**
     * Every launcher is registered here during setup. The capture and gallery launchers must be
     * assigned before the permission launchers wrap them with !!. cropLauncher is registered
     * later, but it is only read inside callbacks that run after setup.
     */
    override fun initActivity(savedInstanceState: Bundle?) {
        // 初始化标题栏
        binding.titleBar.rightTextMenu.visible()
        binding.titleBar.rightTextMenu.text = "保存"
        // isSelected is the unsaved-changes flag, so clicking while it is false only shows the
        // no-changes toast.
        binding.titleBar.rightTextMenu.setOnClickListener {
            // 保存按钮点击事件
            if (binding.titleBar.rightTextMenu.isSelected){
                saveUser()
                return@setOnClickListener
            }
            Toast.makeText(this, "暂无修改内容", Toast.LENGTH_SHORT).show()

        }
        binding.titleBar.backButton.setOnClickListener {
            // 标题栏返回
            checkSave()
        }
        binding.titleBar.tvTitle.text = "个人信息"

        // 获取昵称修改页返回结果
        nicknameLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // 获取昵称修改页返回的数据
                binding.settingNickname.subtitle = result.data?.getStringExtra("data")
                // 设置保存按钮可点击
                binding.titleBar.rightTextMenu.isSelected = true
                // The darker color is only a visual cue. Whether saving happens is decided by
                // isSelected.
                binding.titleBar.rightTextMenu.setTextColor(ContextCompat.getColor(this, R.color.color_333333))
            }
        }

        // 获取拍照返回结果
        captureLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // 拍照成功后裁剪
                launchCaptureCrop(cropLauncher!!)
            }
        }

        // 获取相册返回结果
        galleryLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                // The picked image's Uri is passed to launchCrop as the crop source.
                val sourceUri = result.data!!.data!!
                // 拿到原图Uri后裁剪
                launchCrop(sourceUri, cropLauncher!!)
            }
        }

        // 注册权限请求结果
        cameraPermissionLauncher = registerCameraPermission(this, captureLauncher!!)
        // Each permission launcher gets the launcher it starts once permission is granted.
        galleryPermissionLauncher = registerGalleryPermission(this, galleryLauncher!!)

        // 读取信息
        val user = AccountManager.user.value
        // Prefilling from the stored user does not set the unsaved-changes flag. If there is no
        // user, the fields keep their layout defaults.
        user?.let {
            // 设置昵称
            binding.settingNickname.subtitle = it.username
            // 设置头像
            if (!it.headimgurl.isNullOrEmpty()) {
                // The avatar thumbnail is 50 by 50 dp, converted to pixels for this screen.
                binding.settingHeader.setSubtitleImg(it.headimgurl!!, DimensionUtils.dp2px(this, 50), DimensionUtils.dp2px(this, 50))
            }
        }

        // 获取裁剪页返回结果
        cropLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // 通过 ImageFileHelper 获取裁剪输出文件路径
                val tempFile = ImageFileHelper.createImageFile(this)
                val cropUri = Uri.fromFile(tempFile)
                val path = ImageFileHelper.getRealPath(this, cropUri)
                // If no path resolves, the avatar, avatarPath and the unsaved-changes flag all
                // stay unchanged.
                if (path != null) {
                    binding.settingHeader.setSubtitleImg(path, DimensionUtils.dp2px(this, 50), DimensionUtils.dp2px(this, 50))
                    avatarPath = path
                    // 设置保存按钮可点击
                    binding.titleBar.rightTextMenu.isSelected = true
                    binding.titleBar.rightTextMenu.setTextColor(ContextCompat.getColor(this, R.color.color_333333))
                }
            }
        }

        // 设置头像
        binding.settingHeader.setOnClickListener {
            // Index 0 goes to the camera flow and any other index goes to the gallery flow. Both
            // request the same getPermissions() set.
            showChoiceDialog(this, listOf("拍一张", "从手机相册选择")) { which, dialog ->
                if (which == 0) {
                    cameraPermissionLauncher?.launch(getPermissions())
                } else {
                    galleryPermissionLauncher?.launch(getPermissions())
                }
            }
        }

        // 设置昵称
        binding.settingNickname.setOnClickListener {
            // 跳转使用统一的UpdateUserActivity
            nicknameLauncher?.launch(Intent(this, UpdateUserActivity::class.java)
                .putExtra("title", "修改昵称").putExtra("hint", "请输入昵称"))
        }

        // 设置保存按钮不可点击
        binding.titleBar.rightTextMenu.isSelected = false
        // The activity starts with no unsaved changes: grey text and not selected.
        binding.titleBar.rightTextMenu.setTextColor(ContextCompat.getColor(this, R.color.color_e6e6e6))

        // 打开隐私政策
        binding.settingPrivacy.setOnClickListener {
            // The URL comes from AgreementLinks and opens in the in-app browser.
            BrowserActivity.start(this, AgreementLinks.privacyPolicyUrl())
        }
        // 打开用户协议
        binding.settingAgreement.setOnClickListener {
            BrowserActivity.start(this, AgreementLinks.userAgreementUrl())
        }

        // 退出登录
        binding.settingLogout.setOnClickListener {
            // Calling finish after starting LoginActivity means going back from the login screen
            // does not return to this page.
            AccountManager.logout()
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
    }

    /**
     * 检查保存
     */
    private fun checkSave(){
        // With unsaved changes, a confirm dialog asks whether to save. The positive button calls
        // saveUser, which closes the page only on success, and any other button closes without
        // saving.
        lifecycleScope.launchWhenCreated {
            // 有未保存的修改
            if (binding.titleBar.rightTextMenu.isSelected){
                // 没保存的修改，弹出提示框
                showConfirmDialog(message = "尚未保存修改，是否保存") { which, dialog ->
                    dialog.dismiss()
                    // The positive button saves; any other button discards the changes and closes.
                    if (which == DialogInterface.BUTTON_POSITIVE) saveUser() else finish()
                }

                // Returning here keeps the page open while the dialog is showing.
                return@launchWhenCreated
            }

            // 未修改信息，退出
            finish()
        }
    }

    // 保存用户
    private fun saveUser() {
        // The phone falls back to an empty string when AccountManager.userPhone is null. The
        // nickname subtitle is always sent, even if it was not changed. The multipart avatar is
        // sent only when avatarPath is set, so a nickname-only edit passes null for it.
        lifecycleScope.launchWhenCreated {
            // 上传用户信息
            viewModel.updateUser(
                AccountManager.userPhone ?: "",
                null,
                binding.settingNickname.subtitle,
                getAvatarPath()?.let { createAvatarPart(it) }
            ).collect { result ->
                // 判断结果
                if (result is Resource.Success) {
                    // 保存用户信息
                    AccountManager.saveUser(result.data)
                    Toast.makeText(this@SettingActivity, "保存信息成功", Toast.LENGTH_SHORT).show()
                    finish()
                    // This return only ends handling of the current emission. It does not cancel
                    // the flow.
                    return@collect
                }
                // Any emission that is not Resource.Success shows the failure toast and keeps the
                // page open.
                Toast.makeText(this@SettingActivity, "保存信息失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 根据文件路径创建 multipart 头像参数
     */
    fun createAvatarPart(filePath: String): MultipartBody.Part {
        // The file is always labelled image/jpeg. It is sent as form field "upfile" with the name
        // from ImageFileHelper.uploadFileName.
        val photoRequestBody = File(filePath).asRequestBody("image/jpeg".toMediaTypeOrNull())
        return MultipartBody.Part.createFormData("upfile", ImageFileHelper.uploadFileName, photoRequestBody)
    }

    /**
     * 获取头像素材路径
     */
    fun getAvatarPath(): String? {
        // This is null until a crop produces a path, and saveUser uses it to decide whether to
        // attach an avatar.
        return avatarPath
    }

    /**
     * 拦截返回键，检查是否有未保存的修改
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key returns true so the default handling does not close the page, and checkSave
        // decides instead. Other keys use the default handling.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            checkSave()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }
}
