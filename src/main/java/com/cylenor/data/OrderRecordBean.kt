/*
 * Parcelable order record, written field by field by hand. createFromParcel reads six strings and
 * then an int, in exactly the order writeToParcel writes them, so a new field must be added at the
 * same position in both methods.
 */
package com.cylenor.data

import android.os.Parcel
import android.os.Parcelable

/**
 * 订单记录；RechargeBean 逐项内联写入，读回时直接用 CREATOR
 */
class OrderRecordBean(
    val orderNumber: String,
    val orderMoney: String,
    val createTime: String,
    val mealName: String,
    val iccid: String,
    val payMethod: String,
    val payStatus: Int
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<OrderRecordBean> {
        /**
         * Each readString is asserted with !!, so a parcel holding null in any string slot throws
         * NullPointerException here.
         */
        override fun createFromParcel(parcel: Parcel): OrderRecordBean = OrderRecordBean(
            parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
            parcel.readString()!!, parcel.readString()!!, parcel.readInt()
        )

        override fun newArray(size: Int): Array<OrderRecordBean?> = arrayOfNulls(size)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderNumber)
        parcel.writeString(orderMoney)
        parcel.writeString(createTime)
        parcel.writeString(mealName)
        parcel.writeString(iccid)
        parcel.writeString(payMethod)
        parcel.writeInt(payStatus)
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int = 0
}
