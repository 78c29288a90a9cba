/*
 * Shows a list of CardLift rows taken from a HomeCardInfoBean sent as the "bean" extra, with a
 * search header and a title bar above the rows. initActivity copies the bean's cardLiftList into
 * cardList, loadData hands that list to the base list screen, and createAdapter registers both
 * header views before returning the row adapter.
 */
package com.cylenor.ui.recharge

import adapter.CardLiftAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cylenor.base.BaseListActivity
import com.cylenor.data.CardLift
import com.cylenor.data.HomeCardInfoBean
import com.cylenor.xingmengkeji.R
import databinding.LayoutFlowSearchHeaderBinding
import databinding.TitleBarBinding

class FlowSearchListActivity : BaseListActivity<CardLift>() {
    /**
     * Filled only in initActivity; it stays empty when the extra is missing, is not a
     * HomeCardInfoBean, or has a null cardLiftList.
     */
    private val cardList = mutableListOf<CardLift>()

    override fun loadData() {
        setListData(cardList)
    }

    override fun initActivity(savedInstanceState: Bundle?) {
        val bean = intent?.getSerializableExtra("bean")
        (bean as? HomeCardInfoBean)?.let {
            it.cardLiftList?.let { list ->
                cardList.addAll(list)
            }
        }
    }

    override fun setupRecyclerView(recyclerView: RecyclerView) {
    }

    override fun createAdapter(): BaseQuickAdapter<CardLift, out BaseViewHolder> {
        addHeader(createHeader())
        addHeader(createToolbar())
        return CardLiftAdapter()
    }

    private fun createHeader(): View {
        return LayoutFlowSearchHeaderBinding.inflate(LayoutInflater.from(this), binding.recyclerView, false).root
    }

    private fun createToolbar(): View {
        // The toolbar layout is inflated against the RecyclerView but not attached, so the list
        // can take it as a header view.
        val toolbarBinding = TitleBarBinding.bind(layoutInflater.inflate(R.layout.layout_toolbar, binding.recyclerView, false))
        toolbarBinding.tvTitle.text = "流量查询"
        toolbarBinding.backButton.setOnClickListener {
            finish()
        }
        return toolbarBinding.root
    }

}
