/*
 * Binds each OrderRecordBean to item_recharge_record, showing the meal name, the amount and the
 * creation time.
 */
package adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cylenor.data.OrderRecordBean
import com.cylenor.xingmengkeji.R

/**
 * 订单记录
 */
class RechargeRecordAdapter : BaseQuickAdapter<OrderRecordBean, BaseViewHolder>(R.layout.item_recharge_record) {
    override fun convert(holder: BaseViewHolder, item: OrderRecordBean) {
        holder.setText(R.id.mealName, item.mealName)
        // orderMoney is a string, so it is shown exactly as received after the yuan sign, with no
        // number formatting.
        holder.setText(R.id.money, "¥${item.orderMoney}")
        holder.setText(R.id.createTime, item.createTime)
    }
}
