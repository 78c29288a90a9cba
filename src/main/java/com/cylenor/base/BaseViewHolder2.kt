package com.cylenor.base

import androidx.viewbinding.ViewBinding
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 持有 view binding 的列表 ViewHolder
 */
class BaseViewHolder2<VB : ViewBinding>(val binding: VB) : BaseViewHolder(binding.root)
