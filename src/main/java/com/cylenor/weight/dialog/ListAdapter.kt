/*
 * A BaseQuickAdapter that shows each string in a row_list_tv row and builds its rows through view
 * binding.
 */
package com.cylenor.weight.dialog

import android.view.LayoutInflater
import android.view.ViewGroup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.cylenor.base.BaseViewHolder2
import com.cylenor.xingmengkeji.R

import databinding.RowListTvBinding

class ListAdapter : BaseQuickAdapter<String, BaseViewHolder2<RowListTvBinding>>(R.layout.row_list_tv) {

    override fun convert(helper: BaseViewHolder2<RowListTvBinding>, item: String) {
        helper.binding.apply {
            tv.text = item
            // Sends each row tap to the adapter's item click listener, if one is set, with the
            // holder's current layout position.
            root.setOnClickListener {
                getOnItemClickListener()?.onItemClick(this@ListAdapter, it, helper.layoutPosition)
            }
        }
    }

    /**
     * Overridden so that every holder carries a RowListTvBinding, which convert reads through
     * helper.binding.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder2<RowListTvBinding> {
        val binding = RowListTvBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return BaseViewHolder2(binding)
    }

}
