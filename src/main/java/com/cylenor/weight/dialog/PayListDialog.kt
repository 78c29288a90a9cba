/*
 * A bottom sheet for choosing how to pay, with wallet, WeChat and Alipay rows under the title and
 * the amount. The wallet row shows only when data holds an entry with payMethod "2". If the
 * balance exceeds the amount, the wallet row is preselected; otherwise tapping it opens
 * WalletActivity. Row taps go through updateSelect, which keeps each row's selectView state. The
 * pay button reads that state through getSelectPos and getSelectBean and passes the type, the bean
 * and the dialog to the callback. Only the close button dismisses the dialog.
 */
package com.cylenor.weight.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager

import com.cylenor.data.model.PayListBean
import com.cylenor.data.model.WalletBean
import com.cylenor.ktx.gone
import com.cylenor.ktx.visible
import com.cylenor.ui.wallet.WalletActivity
import com.cylenor.xingmengkeji.R

import databinding.DialogPayListBinding

import util.DimensionUtils

import util.DisplayUtils

class PayListDialog(
    context: Context, var data: List<PayListBean>?,
    title: String, money: String, walletBean: WalletBean,
    callback: (PayType, PayListBean?, Dialog) -> Unit,
) : BaseDialog(context, R.style.AlertDialog) {

    /**
     * Declared before init, so init and the selection helpers share these views.
     */
    val binding = DialogPayListBinding.inflate(LayoutInflater.from(context), null, false)
    /**
     * Checks the rows in wallet, WeChat, Alipay order and returns the first one selected. If none
     * is selected, for example after the recharge branch with no other tap, it falls back to
     * wallet.
     */
    private fun getSelectPos(): PayType {
        binding.apply {
            if (walletPayLab.mBinding.selectView.isSelected) {
                return PayType.wallet
            } else if (wxPayLab.mBinding.selectView.isSelected) {
                return PayType.wxPay
            } else if (alipayLab.mBinding.selectView.isSelected) {
                return PayType.alipay
            }
            return PayType.wallet
        }
    }


    // 每个选项都取钱包支付方式 (payMethod == "2")
    private fun getSelectBean(): PayListBean? {
        // A null data gives null. A non-null data without any payMethod "2" entry makes first
        // throw NoSuchElementException.
        binding.apply {
            var bean: PayListBean? = null
            if (walletPayLab.mBinding.selectView.isSelected) {
                bean = data?.first { it.payMethod == "2" }
            } else if (wxPayLab.mBinding.selectView.isSelected) {
                bean = data?.first { it.payMethod == "2" }
            } else if (alipayLab.mBinding.selectView.isSelected) {
                bean = data?.first { it.payMethod == "2" }
            } else {
                bean = data?.first { it.payMethod == "2" }
            }
            return bean
        }
    }

    init {
        setContentView(binding.root)
        // Measures before the texts are set and before the wallet row may be hidden, so the window
        // height comes from the layout as inflated.
        binding.root.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(DisplayUtils.screen().width, binding.root.measuredHeight)
            addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
            setWindowAnimations(R.style.ButtonAnimation)
        }
        binding.apply {
            titleTv.text = title
            moneyTv.text = "¥$money"
            // The any check protects the first call below from throwing.
            if (data?.any { it.payMethod == "2" } == true) {
                data?.first { it.payMethod == "2" }.apply {
                    walletPayLab.visible()
                    walletPayLab.titleStr = this?.showName
                    walletPayLab.setIcon(this?.showIconUrl ?: "")
                    walletPayLab.titleRightStr = "(¥${walletBean.walletBalance})"
                    // 余额大于支付金额时默认选中钱包，否则引导去充值
                    if ((walletBean.walletBalance.toDoubleOrNull() ?: 0.0) > (money.toDoubleOrNull()
                            ?: 0.0)
                    ) {
                        // This branch runs when the balance parses larger, for example "50"
                        // against "30.5". Equal amounts, or a balance that cannot be parsed and so
                        // reads as 0.0, take the else branch.
                        walletPayLab.subtitle = ""
                        updateSelect(0)
                        walletPayLab.setOnClickListener {
                            updateSelect(0)
                        }
                    } else {
                        // Here no row starts selected, and tapping the wallet opens WalletActivity
                        // instead of selecting it.
                        walletPayLab.setSubtitleImg(R.drawable.icon_home_hint, DimensionUtils.dp2px(context, 10))
                        walletPayLab.subtitle = "去充值"
                        walletPayLab.setOnClickListener {
                            WalletActivity.start(context)
                        }
                    }
                }
            } else {

                // With the wallet row hidden and nothing yet tapped, getSelectPos still reports
                // wallet.
                walletPayLab.gone()
            }
            wxPayLab.setOnClickListener {
                updateSelect(1)
            }
            alipayLab.setOnClickListener {
                updateSelect(2)
            }
            payBtn.setOnClickListener {
                // The selection is read when the button is tapped, and the dialog stays open.
                callback.invoke(getSelectPos(), getSelectBean(), this@PayListDialog)
            }
            closeBtn.setOnClickListener {
                dismiss()
            }
        }

    }

    /**
     * Changes only selectView state and the subtitle icon. For example, updateSelect(1) after the
     * wallet was chosen deselects the wallet, selects WeChat and leaves Alipay untouched.
     */
    private fun updateSelect(position: Int) {
        binding.apply {
            // Position 0 is the wallet, 1 WeChat, 2 Alipay. Only the chosen row and the one it
            // replaces change, so a wallet row that leads to 去充值 keeps its hint.
            listOf(walletPayLab, wxPayLab, alipayLab).forEachIndexed { index, row ->
                if (index == position || row.mBinding.selectView.isSelected) {
                    row.mBinding.selectView.isSelected = index == position
                    row.setSubtitleImg(if (index == position) R.drawable.icon_cart_select else R.drawable.icon_cart_normal,
                        DimensionUtils.dp2px(context, 20))
                }
            }
        }
    }
}
