/*
 * Binds each recharge option to item_wallet as a name and a yuan amount.
 */
package adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cylenor.data.model.wallListItem
import com.cylenor.xingmengkeji.R

/**
 * 充值选项
 */
class WalletAdapter : BaseQuickAdapter<wallListItem, BaseViewHolder>(R.layout.item_wallet) {
    override fun convert(holder: BaseViewHolder, item: wallListItem) {
        holder.setText(R.id.name, item.name)
        // rechargeMoney is shown exactly as received, with no number formatting.
        holder.setText(R.id.money, "¥${item.rechargeMoney}")
    }
}
