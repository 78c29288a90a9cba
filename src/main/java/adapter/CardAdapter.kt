/*
 * Binds CardBean rows to item_card. The last row becomes the add-card entry, and only the card
 * equal to AccountManager.userCardNo shows the "当前" tag.
 */
package adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cylenor.data.AccountManager
import com.cylenor.data.model.CardBean
import com.cylenor.xingmengkeji.R

/**
 * 我的卡片；最后一项是添加卡片入口
 */
class CardAdapter : BaseQuickAdapter<CardBean, BaseViewHolder>(R.layout.item_card) {
    override fun convert(holder: BaseViewHolder, item: CardBean) {
        // The last row shows the add entry in place of its item's card number, e.g. with 3 rows,
        // position 2 reads "+ 添加卡片".
        val addSlot = holder.layoutPosition == itemCount - 1
        holder.setText(R.id.cardNo, if (addSlot) "+ 添加卡片" else item.iccidMark)
        holder.setText(R.id.cardState, if (!addSlot && item.iccidMark == AccountManager.userCardNo) "当前" else "")
    }
}
