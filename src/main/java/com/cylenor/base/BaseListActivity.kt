/*
 * Base for single-list screens built on ActivityBaseListBinding. BaseActivity.onCreate runs
 * initActivity first, which is where subclasses add a toolbar or headers. After that the adapter
 * is created, queued headers are attached, setupRecyclerView runs, the adapter is installed and
 * loadData starts.
 */
package com.cylenor.base

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import databinding.ActivityBaseListBinding

/**
 * 列表页基类：binding.container 放标题栏，binding.recyclerView 放列表。
 * 顺序：initActivity → createAdapter（此前加入的头部随后加入）→ setupRecyclerView → loadData
 */
abstract class BaseListActivity<T> : BaseActivity<ActivityBaseListBinding>(ActivityBaseListBinding::inflate) {

    /**
     * Null until createAdapter runs in onCreate. Subclasses can read it, but only this class sets
     * it.
     */
    var adapter: BaseQuickAdapter<T, out BaseViewHolder>? = null
        private set

    /**
     * Holds headers added before an adapter exists, such as during initActivity. The list is
     * drained once in onCreate.
     */
    private val headers = mutableListOf<View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        val created = createAdapter()
        // Queued headers are added in call order, before the adapter reaches the RecyclerView.
        headers.forEach { created.addHeaderView(it) }
        adapter = created
        setupRecyclerView(binding.recyclerView)
        binding.recyclerView.adapter = created
        loadData()
    }

    /**
     * An empty default, so list screens do not have to override it.
     */
    override fun initActivity(savedInstanceState: Bundle?) {}

    abstract fun createAdapter(): BaseQuickAdapter<T, out BaseViewHolder>

    open fun setupRecyclerView(recyclerView: RecyclerView) {}

    abstract fun loadData()

    /** 列表头部，随列表滚动 */
    fun addHeader(view: View) {
        // With no adapter yet, the view is queued; e.g. a header added in initActivity waits in
        // headers until onCreate attaches it.
        adapter?.addHeaderView(view) ?: headers.add(view)
    }

    /** 固定在列表上方的标题栏 */
    fun setToolbarView(view: View) {
        // Index 0 places the bar above whatever the container already holds.
        binding.container.addView(view, 0)
    }

    fun setListData(list: List<T>?) {
        // If called before the adapter exists, the data is dropped. loadData runs after the
        // adapter is set, so calls from there work.
        adapter?.setList(list)
    }
}
