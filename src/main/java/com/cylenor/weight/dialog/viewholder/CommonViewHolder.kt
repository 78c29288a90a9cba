package com.cylenor.weight.dialog.viewholder

import com.cylenor.xingmengkeji.R
import databinding.LayoutCommonDialogBinding

class CommonViewHolder(binding: LayoutCommonDialogBinding) : BaseViewHolder(binding.root) {

    var binding: LayoutCommonDialogBinding

    init {
        this.binding = binding
        binding.root.setBackgroundResource(R.drawable.shape_radius10_ffffff_lay_black)
    }
}
