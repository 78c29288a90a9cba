/*
 * Holds a user's profile (creation time, avatar URL, id, name and phone) as nullable mutable
 * fields and makes it Parcelable. writeToParcel writes the fields in declaration order, and
 * Creator.createFromParcel reads them in the same order. The two nullable numbers, createDate and
 * mybatisRecordCount, are each preceded by a presence marker.
 */
package com.cylenor.data.model

import android.os.Parcel
import android.os.Parcelable

data class UserBean(
        var createDate: Long? = 0L,
        var createDateStr: String? = "",
        var headimgurl: String?,
        var id: String? = "",
        var jsonUpdateFlag: String? = "",
        var mybatisRecordCount: Int? = 0,
        var orderNo: String? = "",
        var username: String?,
        var userphone: String?) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flag: Int) {
        // A nullable primitive needs a marker in front of it: 0 means null and nothing follows,
        // while 1 means the value follows. For example, createDate = 1000 writes 1 and then 1000.
        if (createDate == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(createDate!!)
        }
        out.writeString(createDateStr)
        out.writeString(headimgurl)
        out.writeString(id)
        out.writeString(jsonUpdateFlag)
        if (mybatisRecordCount == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(mybatisRecordCount!!)
        }
        out.writeString(orderNo)
        out.writeString(username)
        out.writeString(userphone)
    }

    class Creator : Parcelable.Creator<UserBean> {
        /**
         * The marker int is read first, and the following long or int is read only when the marker
         * is nonzero, which keeps the stream aligned with writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel): UserBean =
                UserBean(
                        if (parcel.readInt() == 0) null else parcel.readLong(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString()
                )

        override fun newArray(size: Int): Array<UserBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserBean> = Creator()
    }
}
