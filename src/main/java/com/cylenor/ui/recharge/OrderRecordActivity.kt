/*
 * Displays the details of a single order. start puts an OrderRecordBean into the intent.
 * initActivity sets up the title bar with a back button that closes the screen, then copies the
 * bean's amount, number, creation time, meal name, iccid and pay method into the layout.
 */
package com.cylenor.ui.recharge

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import com.cylenor.base.BaseActivity
import com.cylenor.data.OrderRecordBean
import databinding.ActivityOrderRecordBinding

class OrderRecordActivity : BaseActivity<ActivityOrderRecordBinding>(ActivityOrderRecordBinding::inflate) {
    private var orderBean: OrderRecordBean? = null

    override fun initActivity(savedInstanceState: Bundle?) {
        // The toolbar is wired before the bean is read, so the back button and title work even
        // when no order data arrives.
        binding.toolbar.run {
            backButton.setOnClickListener {
                finish()
            }
            tvTitle.text = "订单记录"
        }
        // A missing or non-OrderRecordBean extra leaves orderBean null and every field keeps its
        // layout default.
        orderBean = intent?.getParcelableExtra<Parcelable>("bean") as? OrderRecordBean
        orderBean?.let { bean ->
            binding.run {
                tvOrderMoney.text = bean.orderMoney
                // These item views take their text through titleRightStr, while the amount goes to
                // a plain TextView.
                itemOrderNumber.titleRightStr = bean.orderNumber
                itemCreateTime.titleRightStr = bean.createTime
                itemMealName.titleRightStr = bean.mealName
                itemIccid.titleRightStr = bean.iccid
                itemPayMethod.titleRightStr = bean.payMethod
            }
        }
    }

    companion object {
        /**
         * OrderRecordBean is put as a Parcelable extra, matching the getParcelableExtra read in
         * initActivity.
         */
        fun start(context: Context, order: OrderRecordBean) {
            context.startActivity(Intent(context, OrderRecordActivity::class.java).putExtra("bean", order))
        }
    }

}
