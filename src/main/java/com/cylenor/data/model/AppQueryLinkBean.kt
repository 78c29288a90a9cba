/*
 * Holds a nullable link and kefuurl, and lets Android carry them through a Parcel by writing and
 * reading both strings in one fixed order.
 */
package com.cylenor.data.model

import android.os.Parcel
import android.os.Parcelable

data class AppQueryLinkBean(val link: String?,
                            val kefuurl: String?) : Parcelable {
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(link)
        out.writeString(kefuurl)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AppQueryLinkBean> {
            // Reads link first and kefuurl second, matching writeToParcel; if the two orders
            // differ, the values come back swapped.
            override fun createFromParcel(parcel: Parcel) = AppQueryLinkBean(parcel.readString(),
                    parcel.readString())

            override fun newArray(size: Int): Array<AppQueryLinkBean?> = arrayOfNulls(size)
        }
    }
}
