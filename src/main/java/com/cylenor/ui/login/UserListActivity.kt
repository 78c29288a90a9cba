/*
 * Shows the account's cards in a list and lets the user pick one or add a new one. loadData
 * collects LoginViewModel.loadCards and, on success, appends one extra entry so that the last row
 * opens AddCardActivity through addCardLauncher. A RESULT_OK back from that screen reloads the
 * list. Picking any other row saves that card through AccountManager, returns RESULT_OK and
 * closes.
 */
package com.cylenor.ui.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cylenor.base.BaseListActivity
import com.cylenor.data.AccountManager
import com.cylenor.data.Resource
import com.cylenor.data.model.CardBean
import com.cylenor.ui.login.viewmodel.LoginViewModel
import com.cylenor.xingmengkeji.R
import databinding.TitleBarBinding
import adapter.CardAdapter
import kotlinx.coroutines.launch

class UserListActivity : BaseListActivity<CardBean>() {
    val viewModel by viewModels<LoginViewModel>()
    var addCardLauncher: ActivityResultLauncher<Intent>? = null
        private set

    override fun loadData() {
        lifecycleScope.launch {
            viewModel.loadCards().collect { resource ->
                when (resource) {
                    is Resource.Success -> {
                        // A new mutable copy, so the extra entry can be appended without touching
                        // resource.data.
                        val data = resource.data.toMutableList()
                        // 末尾追加一项，作为添加新卡的入口
                        data.add(data.getOrNull(0) ?: CardBean())
                        setListData(data)
                    }
                    is Resource.Error -> {
                        // A null message still shows a toast, with empty text.
                        Toast.makeText(this@UserListActivity, resource.message ?: "", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    override fun initActivity(savedInstanceState: Bundle?) {
        // addCardLauncher stays null until this runs, and the safe call in onItemClick then does
        // nothing.
        addCardLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onAddCardResult(result)
        }
    }

    override fun setupRecyclerView(recyclerView: RecyclerView) {}

    override fun createAdapter(): BaseQuickAdapter<CardBean, out BaseViewHolder> {
        // The toolbar is installed as a side effect of building the adapter.
        setToolbarView(createToolbar())
        return CardAdapter().apply {
            setOnItemClickListener(::onItemClick)
        }
    }

    private fun createToolbar() = TitleBarBinding.bind(
        layoutInflater.inflate(R.layout.layout_toolbar, binding.container, false)
    ).apply {
        tvTitle.text = "我的卡片"
        backButton.setOnClickListener { onBackClick() }
    }.root

    private fun onBackClick() {
        finish()
    }

    private fun onAddCardResult(result: ActivityResult) {
        // Only a confirmed add reloads the list; a cancelled add leaves it as it is.
        if (result.resultCode == RESULT_OK) {
            loadData()
        }
    }

    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        lifecycleScope.launch {
            // The last position is the appended add entry. With 3 cards there are 4 items, so
            // position 3 opens AddCardActivity. An empty result gives one item, which is the add
            // entry.
            if (position == adapter.itemCount - 1) {
                // 点击添加卡片按钮
                addCardLauncher?.launch(Intent(this@UserListActivity, AddCardActivity::class.java))
            } else {
                // The cast lets the code read the typed data list.
                adapter as CardAdapter
                val card = adapter.data[position]

                AccountManager.saveUserCardNo(card.iccidMark, card.vcode)
                // The caller learns a card was chosen only after it has been saved.
                setResult(RESULT_OK)
                finish()
            }
        }
    }
}
