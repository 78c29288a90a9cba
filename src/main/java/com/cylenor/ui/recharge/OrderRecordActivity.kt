package com.cylenor.ui.recharge

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import com.cylenor.base.BaseActivity
import com.cylenor.data.Awo
import databinding.ActivityOrderRecordBinding

class OrderRecordActivity : BaseActivity<ActivityOrderRecordBinding>(ActivityOrderRecordBinding::inflate) {
    private var orderBean: Awo? = null

    override fun initActivity(savedInstanceState: Bundle?) {
        binding.toolbar.run {
            backButton.setOnClickListener {
                finish()
            }
            tvTitle.text = "订单记录"
        }
        // A missing or non-Awo extra leaves orderBean null and every field keeps its layout
        // default.
        orderBean = intent?.getParcelableExtra<Parcelable>("bean") as? Awo
        orderBean?.let { bean ->
            binding.run {
                tvOrderMoney.text = bean.orderMoney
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
         * Awo is put as a Parcelable extra, matching the getParcelableExtra read in initView.
         */
        fun start(context: Context, awo: Awo) {
            context.startActivity(Intent(context, OrderRecordActivity::class.java).putExtra("bean", awo))
        }
    }

}
