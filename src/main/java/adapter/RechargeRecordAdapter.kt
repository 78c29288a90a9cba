package adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cylenor.data.Awo
import com.cylenor.xingmengkeji.R

/**
 * 订单记录
 */
class RechargeRecordAdapter : BaseQuickAdapter<Awo, BaseViewHolder>(R.layout.item_recharge_record) {
    override fun convert(holder: BaseViewHolder, item: Awo) {
        holder.setText(R.id.mealName, item.mealName)
        holder.setText(R.id.money, "¥${item.orderMoney}")
        holder.setText(R.id.createTime, item.createTime)
    }
}
