/*
 * Binds each CardLift package period to item_card_lift: meal name, flow size and a start-to-expire
 * date range.
 */
package adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cylenor.data.CardLift
import com.cylenor.xingmengkeji.R

/**
 * 卡片套餐周期
 */
class CardLiftAdapter : BaseQuickAdapter<CardLift, BaseViewHolder>(R.layout.item_card_lift) {
    override fun convert(holder: BaseViewHolder, item: CardLift) {
        holder.setText(R.id.mealName, item.mealName)
        holder.setText(R.id.flowSize, item.flowSize)
        // A missing date prints as empty, e.g. a null start date gives " ~ " followed by the
        // expire date.
        holder.setText(R.id.period, "${item.startDate ?: ""} ~ ${item.expireDate ?: ""}")
    }
}
