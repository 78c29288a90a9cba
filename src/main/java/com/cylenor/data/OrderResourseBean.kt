/*
 * Parcelable pair of a resource id string and a payment status; writeToParcel and CREATOR must
 * keep the same field order, string then int.
 */
package com.cylenor.data

import android.os.Parcel
import android.os.Parcelable

class OrderResourseBean(
    val current_session_user_resource_ids_index: String,
    val payStatus: Int
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<OrderResourseBean> {
        override fun createFromParcel(parcel: Parcel): OrderResourseBean {
            // Reads fields in the order they were written; the !! throws if the parcel held a null
            // string.
            return OrderResourseBean(parcel.readString()!!, parcel.readInt())
        }

        override fun newArray(size: Int): Array<OrderResourseBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(current_session_user_resource_ids_index)
        parcel.writeInt(payStatus)
    }

    override fun describeContents(): Int {
        return 0
    }
}
