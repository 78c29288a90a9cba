/*
 * Shows a non-cancelable update prompt that reports button presses to the caller with
 * DialogInterface button codes, and can download and install an APK. The positive button leaves
 * the dialog open, so the caller can call startDown, which swaps the buttons for a progress bar
 * and downloads the file. The dialog updates the progress as the download runs and, on success,
 * installs the file once. If install permission is missing, it invokes the caller's hook instead.
 */
package com.cylenor.weight.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.cylenor.base.CyleNorApplication
import com.cylenor.ktx.gone
import com.cylenor.ktx.visible
import com.cylenor.xingmengkeji.R
import databinding.DialogUpdateBinding
import zlc.season.downloadx.State
import zlc.season.downloadx.download
import util.ApkInstaller
import util.ImageFileHelper
import util.DisplayUtils
import util.DimensionUtils
import java.io.File
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class UpdateDialog(
    context: Context,
    title: String,
    content: String,
    callback: (Int, Dialog) -> Unit
) : BaseDialog(context, R.style.AlertDialog) {
    val binding: DialogUpdateBinding = DialogUpdateBinding.inflate(LayoutInflater.from(context), null, false)
    var downUrl: String? = null
    var apkFile: File? = null

    init {
        setContentView(binding.root)
        binding.root.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Sets the width to the screen width minus 100dp. For example, a 1080px screen at density
        // 3 gives 1080 - 300 = 780px.
        window?.setLayout(DisplayUtils.screen().width - DimensionUtils.dp2px(context, 100), WindowManager.LayoutParams.WRAP_CONTENT)
        binding.titleText.text=title
        binding.contentText.text = content
        binding.negativeButton.setOnClickListener {
            callback.invoke(DialogInterface.BUTTON_NEGATIVE, this)
            dismiss()
        }

        binding.positiveButton.setOnClickListener {
            // This does not dismiss, so the dialog stays visible to show download progress.
            callback.invoke(DialogInterface.BUTTON_POSITIVE, this)
        }
        // 返回键或点外部取消时回调一次；安装后关闭不回调
        setOnCancelListener {
            callback.invoke(DialogInterface.BUTTON_NEGATIVE, this)
            dismiss()
        }
    }
    fun installApk() {
        // Uses the file path set in startDown and passes dismiss as the completion action.
        ApkInstaller.install(context, apkFile) { dismiss() }
    }
    fun startDown(url: String, fileName: String, call: () -> Unit) {
        binding.negativeButton.gone()
        binding.positiveButton.gone()
        binding.updateLayout.visible()
        downUrl = url
        val scope = MainScope()
        // 对话框关闭时停止下载
        setOnDismissListener { scope.cancel() }
        // Guards against repeated Succeed emissions triggering more than one install.
        var isInstall = false

        val task = scope.download(
            url,
            fileName,
            ImageFileHelper.getDirectory(CyleNorApplication.instance)
        )
        // The path is built by concatenation, so it only points inside the directory if that
        // string ends with a separator.
        apkFile = File(ImageFileHelper.getDirectory(CyleNorApplication.instance) + fileName)
        task.state().onEach { state ->
            MainScope().launch {
                // toInt truncates the percentage, so 42.7 shows as 42%.
                val progress = state.progress.percent().toInt()
                binding.progressBar.progress = progress
                binding.progressText.text = "${progress}%"
                when (state) {
                    is State.Succeed -> {
                        if (!isInstall) {
                            isInstall = true
                            // On Android 8.0+ without permission to install unknown apps, the
                            // caller's hook runs instead. installApk can be called afterwards
                            // because apkFile is already set.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !CyleNorApplication.instance.packageManager.canRequestPackageInstalls()) {
                                call.invoke()
                            } else {
                                installApk()
                            }
                        }
                    }
                }
            }
        }.launchIn(scope)
        // Starts the download only after state collection is launched, so early progress updates
        // reach the UI.
        task.start()
    }

}
