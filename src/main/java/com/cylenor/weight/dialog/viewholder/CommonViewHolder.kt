package com.cylenor.weight.dialog.viewholder

import com.cylenor.xingmengkeji.R
import databinding.ItemCommonBinding

class CommonViewHolder(binding: ItemCommonBinding) : BaseViewHolder(binding.root) {

    var binding: ItemCommonBinding

    init {
        this.binding = binding
        binding.root.setBackgroundResource(R.drawable.shape_radius10_ffffff_lay_black)
    }
}
