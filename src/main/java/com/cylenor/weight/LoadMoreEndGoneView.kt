/*
 * Supplies the footer views for the BRVAH load-more feature. The loading, complete and failure
 * views are looked up by id in the library's quick load-more layout. The end-of-data state instead
 * returns a new empty Space, so nothing visible appears once everything has loaded.
 */
package com.cylenor.weight

import android.view.View
import android.view.ViewGroup
import android.widget.Space
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cylenor.xingmengkeji.R
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.util.getItemView

/**
 * 加载完毕视图以空白 Space 代替
 */
class LoadMoreEndGoneView : BaseLoadMoreView() {
    override fun getRootView(parent: ViewGroup): View {
       return parent.getItemView(R.layout.brvah_quick_view_load_more)
    }

    override fun getLoadingView(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_loading_view)
    }

    override fun getLoadComplete(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_load_complete_view)
    }

    /**
     * A new Space is created on every call and is not part of the inflated root.
     */
    override fun getLoadEndView(holder: BaseViewHolder): View {
        return Space(holder.itemView.context)
    }

    override fun getLoadFailView(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_load_fail_view)
    }
}
