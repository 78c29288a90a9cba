/*
 * Carries one work order, including its content, dates, handler, reply, contact details and
 * status, between Android components as a Parcelable. All nineteen properties are written in
 * declaration order by writeToParcel and read back in that same order by Creator.createFromParcel.
 * Changing the order, type or number of fields on one side without the other shifts every later
 * read and corrupts the object.
 */
package com.cylenor.data.model

import android.os.Parcel
import android.os.Parcelable

data class WorkOrderBean(
    val content: String, val createDate: Long, val createDateStr: String, val handleDate: String,
    val handleDateStr: String, val handleUserId: String, val handleUserName: String, val id: String,
    val jsonUpdateFlag: String, val mybatisRecordCount: Int, val openid: String, val orderNo: String,
    val remark: String, val reply: String, val userName: String, val userPhone: String,
    val workerNo: String, val wstatus: Int, val wstatusStr: String
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WorkOrderBean> = Creator()
    }

    class Creator : Parcelable.Creator<WorkOrderBean> {
        override fun createFromParcel(parcel: Parcel): WorkOrderBean {
            // The constructor arguments follow writeToParcel field by field, and each readString
            // is asserted non-null to match the non-null String properties.
            return WorkOrderBean(
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<WorkOrderBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(content)
        parcel.writeLong(createDate)
        parcel.writeString(createDateStr)
        parcel.writeString(handleDate)
        parcel.writeString(handleDateStr)
        parcel.writeString(handleUserId)
        parcel.writeString(handleUserName)
        parcel.writeString(id)
        parcel.writeString(jsonUpdateFlag)
        parcel.writeInt(mybatisRecordCount)
        parcel.writeString(openid)
        parcel.writeString(orderNo)
        parcel.writeString(remark)
        parcel.writeString(reply)
        parcel.writeString(userName)
        parcel.writeString(userPhone)
        parcel.writeString(workerNo)
        parcel.writeInt(wstatus)
        parcel.writeString(wstatusStr)
    }
}
