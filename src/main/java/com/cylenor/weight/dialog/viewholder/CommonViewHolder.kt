/*
 * Wraps the common dialog layout binding and gives its root a rounded white background when
 * created.
 */
package com.cylenor.weight.dialog.viewholder

import com.cylenor.xingmengkeji.R
import databinding.LayoutCommonDialogBinding

class CommonViewHolder(var binding: LayoutCommonDialogBinding) : BaseViewHolder(binding.root) {

    init {
        binding.root.setBackgroundResource(R.drawable.shape_radius10_ffffff_lay_black)
    }
}
