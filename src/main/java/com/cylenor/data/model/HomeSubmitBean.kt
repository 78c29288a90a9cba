/*
 * Carries one home entry, with its link, type code and remark, as an immutable value that Android
 * can copy through a Parcel. writeToParcel emits the thirteen fields in a fixed order that mixes
 * strings and ints, and Creator.createFromParcel reads them back by position in exactly that
 * order. One swapped or missing step makes every later read get the wrong field or type.
 */
package com.cylenor.data.model

import android.os.Parcel
import android.os.Parcelable

data class HomeSubmitBean(
    val createDate: String,
    val createUserId: String,
    val createUserName: String,
    val id: String,
    val imgUrl: String,
    val jsonUpdateFlag: String,
    val link: String,
    val ltype: Int,
    val ltypeStr: String,
    val mybatisRecordCount: Int,
    val orderNo: String,
    val remark: String,
    val sort: Int
) : Parcelable {

    override fun describeContents() = 0

    /**
     * ltype is written as an int between link and ltypeStr, and mybatisRecordCount comes between
     * ltypeStr and orderNo; reads must follow this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(createDate)
        dest.writeString(createUserId)
        dest.writeString(createUserName)
        dest.writeString(id)
        dest.writeString(imgUrl)
        dest.writeString(jsonUpdateFlag)
        dest.writeString(link)
        dest.writeInt(ltype)
        dest.writeString(ltypeStr)
        dest.writeInt(mybatisRecordCount)
        dest.writeString(orderNo)
        dest.writeString(remark)
        dest.writeInt(sort)
    }

    class Creator : Parcelable.Creator<HomeSubmitBean> {
        /**
         * Every readString result is asserted non-null, so a parcel holding a null string throws
         * NullPointerException instead of building a bean.
         */
        override fun createFromParcel(source: Parcel): HomeSubmitBean =
            HomeSubmitBean(
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readInt(),
                source.readString()!!,
                source.readInt(),
                source.readString()!!,
                source.readString()!!,
                source.readInt()
            )

        /**
         * Returns a null-filled array of the requested size for the framework to fill.
         */
        override fun newArray(size: Int): Array<HomeSubmitBean?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HomeSubmitBean> = Creator()
    }
}
