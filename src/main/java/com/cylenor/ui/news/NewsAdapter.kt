/*
 * Binds each NewsBean notice to item_news as a title and its date string.
 */
package com.cylenor.ui.news

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cylenor.data.model.NewsBean
import com.cylenor.xingmengkeji.R

/**
 * 公告列表
 */
class NewsAdapter : BaseQuickAdapter<NewsBean, BaseViewHolder>(R.layout.item_news) {
    override fun convert(holder: BaseViewHolder, item: NewsBean) {
        holder.setText(R.id.title, item.title)
        // The date string is shown exactly as the server formats it.
        holder.setText(R.id.date, item.createDateStr)
    }
}
