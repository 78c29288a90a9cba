/*
 * Helpers that build, show and return the app's dialogs. showCommonDialog fills CommonDialog's
 * bound views, hides any title or button passed as null, and sends both button clicks to one
 * listener with the DialogInterface button code. The other helpers either reuse it or open the
 * list and pay dialogs.
 */
package com.cylenor.ktx

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import com.cylenor.data.model.PayListBean
import com.cylenor.data.model.WalletBean
import com.cylenor.weight.dialog.CommonDialog
import com.cylenor.weight.dialog.ListDialog
import com.cylenor.weight.dialog.PayListDialog
import com.cylenor.weight.dialog.PayType

/**
 * 通用提示框：title 或按钮文字为 null 时隐藏；按钮回调 BUTTON_POSITIVE / BUTTON_NEGATIVE
 */
fun Activity.showCommonDialog(
    title: String? = "温馨提示",
    message: CharSequence?,
    negative: String? = "取消",
    positive: String? = "确定",
    cancelable: Boolean = true,
    listener: (Int, CommonDialog) -> Unit
): CommonDialog {
    val dialog = CommonDialog(this)
    with(dialog.commonViewHolder.binding) {
        titleText.text = title
        // The text is set even when it is null; visibility alone decides whether it shows.
        titleText.visibility = if (title == null) View.GONE else View.VISIBLE
        messageText.text = message
        negativeButton.text = negative
        negativeButton.visibility = if (negative == null) View.GONE else View.VISIBLE
        positiveButton.text = positive
        positiveButton.visibility = if (positive == null) View.GONE else View.VISIBLE
        // This code does not dismiss the dialog on click. The listener receives the dialog and the
        // button code, e.g. BUTTON_NEGATIVE, and decides what to do.
        negativeButton.setOnClickListener { listener(DialogInterface.BUTTON_NEGATIVE, dialog) }
        positiveButton.setOnClickListener { listener(DialogInterface.BUTTON_POSITIVE, dialog) }
    }
    dialog.commCancelable = cancelable
    dialog.show()
    return dialog
}

/**
 * Uses the default title and both default buttons, so the message shows under "温馨提示" with "取消" and
 * "确定".
 */
fun Activity.showConfirmDialog(message: CharSequence, listener: (Int, CommonDialog) -> Unit): CommonDialog =
    showCommonDialog(message = message, listener = listener)

/**
 * The list is copied into a new ArrayList, so later changes to the caller's list do not reach the
 * dialog.
 */
fun showChoiceDialog(context: Context, list: List<String>, callback: (Int, Dialog) -> Unit): ListDialog =
    ListDialog(context, ArrayList(list), callback).apply { show() }

/**
 * Shows the pay dialog immediately and returns it. data may be null.
 */
fun showPayDialog(
    context: Context, data: List<PayListBean>?, title: String, money: String, walletBean: WalletBean,
    callback: (PayType, PayListBean?, Dialog) -> Unit
): PayListDialog = PayListDialog(context, data, title, money, walletBean, callback).apply { show() }
