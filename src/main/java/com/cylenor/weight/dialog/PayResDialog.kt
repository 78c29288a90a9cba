/*
 * A centred dialog that reports which button was pressed, as BUTTON_POSITIVE or BUTTON_NEGATIVE,
 * together with the dialog itself. The window is 80% of the screen width and as tall as the
 * content's natural height.
 */
package com.cylenor.weight.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager

import com.cylenor.xingmengkeji.R

import databinding.DialogPayResBinding

import util.DisplayUtils

class PayResDialog(
    context: Context,
    callback: (Int, Dialog) -> Unit,
) : BaseDialog(context, R.style.AlertDialog) {

    init {
        val binding = DialogPayResBinding.inflate(LayoutInflater.from(context), null, false)
        setContentView(binding.root)
        binding.positiveBtn.setOnClickListener {
            // Neither button dismisses the dialog, so the callback must do it.
            callback.invoke(DialogInterface.BUTTON_POSITIVE, this)
        }
        binding.negativeBtn.setOnClickListener {
            callback.invoke(DialogInterface.BUTTON_NEGATIVE, this)
        }
        // Measured with no limits, so the height follows the content's natural size, not the 80%
        // width that setLayout applies.
        binding.root.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        window?.apply {
            setGravity(Gravity.CENTER)
            setLayout((DisplayUtils.screen().width * 0.8f).toInt(), binding.root.measuredHeight)
            addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        }
    }
}
