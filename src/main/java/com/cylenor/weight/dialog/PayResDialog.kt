package com.cylenor.weight.dialog

import android.app.Dialog
import android.content.Context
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
            // -1 and -2 are the codes the caller gets for the positive and negative buttons;
            // neither button dismisses the dialog, so the callback must do it.
            callback.invoke(-1, this)
        }
        binding.negativeBtn.setOnClickListener {
            callback.invoke(-2, this)
        }
        binding.root.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        window?.apply {
            setGravity(Gravity.CENTER)
            // Centred at 80% screen width, with the height taken from the unconstrained measure
            // above.
            setLayout((DisplayUtils.screen().width * 0.8f).toInt(), binding.root.measuredHeight)
            addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        }
    }
}
