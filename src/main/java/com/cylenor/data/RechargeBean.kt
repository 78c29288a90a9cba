/*
 * Parcelable holder of two OrderRecordBean lists around a resource id string. writeToParcel emits
 * the first list's size and items, then the string, then the second list's size and items.
 * createFromParcel reads them back in exactly that order, so a change to one side needs the same
 * change on the other.
 */
package com.cylenor.data

import android.os.Parcel
import android.os.Parcelable

class RechargeBean(val awoList: ArrayList<OrderRecordBean>, val current_session_user_resource_ids_index: String, val cwList: ArrayList<OrderRecordBean>) : Parcelable {
    companion object CREATOR : Parcelable.Creator<RechargeBean> {
        override fun createFromParcel(parcel: Parcel): RechargeBean {
            // The count read first says how many items to rebuild; for example, a count of 2 reads
            // two OrderRecordBean entries before the string.
            val count1 = parcel.readInt()
            val list1 = ArrayList<OrderRecordBean>(count1)
            for (i in 0 until count1) {
                list1.add(OrderRecordBean.CREATOR.createFromParcel(parcel))
            }
            // The !! throws if the string was written as null.
            val indexIds = parcel.readString()!!
            val count2 = parcel.readInt()
            val list2 = ArrayList<OrderRecordBean>(count2)
            for (i in 0 until count2) {
                list2.add(OrderRecordBean.CREATOR.createFromParcel(parcel))
            }
            return RechargeBean(list1, indexIds, list2)
        }

        override fun newArray(size: Int): Array<RechargeBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Each list is written with its size first so the reader knows how many OrderRecordBean items
     * follow. An empty list writes only 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(awoList.size)
        for (w in awoList) {
            w.writeToParcel(parcel, flags)
        }

        parcel.writeString(current_session_user_resource_ids_index)
        parcel.writeInt(cwList.size)
        for (w in cwList) {
            w.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
