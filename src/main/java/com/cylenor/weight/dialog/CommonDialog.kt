/*
 * Inflates layout_common_dialog when constructed and exposes its binding through commonViewHolder,
 * for callers to fill in. The dialog starts not cancelable and not closed by outside touches. The
 * two comm properties keep a readable copy of each flag and pass every change on to the dialog.
 */
package com.cylenor.weight.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.WindowManager

import com.cylenor.weight.dialog.viewholder.CommonViewHolder
import com.cylenor.xingmengkeji.R

import databinding.LayoutCommonDialogBinding

import util.DisplayUtils

class CommonDialog(context: Context) : BaseDialog(context, R.style.AlertDialog) {

    val commonViewHolder: CommonViewHolder
    var commCancelable: Boolean = false
        set(value) {
            field = value
            setCancelable(value)
        }
    var commCanceledOnTouchOutside: Boolean = false
        set(value) {
            field = value
            setCanceledOnTouchOutside(value)
        }

    init {
        val binding = LayoutCommonDialogBinding.bind(
            LayoutInflater.from(context)
                .inflate(R.layout.layout_common_dialog, null, false)
        )
        commonViewHolder = CommonViewHolder(binding)
        // Applies the false defaults here, because property initializers do not run the custom
        // setters.
        setCancelable(commCancelable)
        setCanceledOnTouchOutside(commCanceledOnTouchOutside)
        setContentView(commonViewHolder.view)
        // Width is 80% of the screen; height wraps the content.
        window?.setLayout((DisplayUtils.screen().width * 0.8f).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
    }
}
