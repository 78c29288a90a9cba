/*
 * Shows a list of news items, with a header and a title bar added as header views, and opens a
 * detail screen when an item is tapped. Items come from the view model's news flow and go into the
 * list through setListData. The tapped item is passed to NewsDataActivity as the "bean" extra.
 */
package com.cylenor.ui.news

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cylenor.base.BaseListActivity
import com.cylenor.data.Resource
import com.cylenor.data.model.NewsBean
import com.cylenor.ui.consult.viewmodel.ConsultViewModel
import databinding.NewsHeaderBinding
import databinding.TitleBarBinding

class NewsActivity : BaseListActivity<NewsBean>() {

    val viewModel: ConsultViewModel by viewModels()

    override fun initActivity(savedInstanceState: Bundle?) {
        addHeader(createHeader())
        addHeader(createToolbar())
    }

    override fun setupRecyclerView(recyclerView: RecyclerView) {
        recyclerView.setBackgroundColor(Color.WHITE)
    }

    override fun createAdapter(): BaseQuickAdapter<NewsBean, out BaseViewHolder> {
        return NewsAdapter().apply {
            // The item at the tapped position goes under the key "bean", the same key
            // NewsDataActivity reads back with getParcelableExtra.
            setOnItemClickListener { adapter, view, position ->
                val item = getItem(position)
                startActivity(Intent(this@NewsActivity, NewsDataActivity::class.java).apply {
                    putExtra("bean", item)
                })
            }
        }
    }

    override fun loadData() {
        // Collection runs only while the activity is at least started and is suspended below that.
        // On success the list goes to setListData. On error the message is shown as a toast, with
        // empty text when the message is null. Any other Resource state is ignored.
        lifecycleScope.launchWhenStarted {
            viewModel.getNewsList().collect { 
                when(it) {
                    is Resource.Success -> setListData(it.data)
                    is Resource.Error -> Toast.makeText(this@NewsActivity, it.message ?: "", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun createHeader(): View {
        return NewsHeaderBinding.inflate(layoutInflater).root
    }

    private fun createToolbar(): View {
        val binding = TitleBarBinding.inflate(layoutInflater)
        binding.tvTitle.text = "热点资讯"
        // The back button is hidden on this title bar, while the detail screen wires its back
        // button to finish.
        binding.backButton.visibility = View.GONE
        return binding.root
    }
}
