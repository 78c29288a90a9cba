/*
 * Holds one banner record as an immutable value that Android can pass between components inside a
 * Parcel. writeToParcel writes the ten fields in declaration order, and Creator reads them back by
 * position in that same order, so both lists must change together.
 */
package com.cylenor.data.model

import android.os.Parcel
import android.os.Parcelable

data class HomeBanner(
    val createTime: Long,
    val createTimeStr: String,
    val goodsId: String,
    val goodsName: String,
    val id: String,
    val imgUrl: String,
    val jsonUpdateFlag: String,
    val mybatisRecordCount: Int,
    val orderNo: String,
    val sort: Int

) : Parcelable {

    override fun describeContents() = 0

    /**
     * Inside with(dest) each write goes to dest.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(createTime)
        writeString(createTimeStr)
        writeString(goodsId)
        writeString(goodsName)
        writeString(id)
        writeString(imgUrl)
        writeString(jsonUpdateFlag)
        writeInt(mybatisRecordCount)
        writeString(orderNo)
        writeInt(sort)
    }

    class Creator : Parcelable.Creator<HomeBanner> {
        /**
         * Each readString result is asserted non-null, so a null string in the parcel throws
         * NullPointerException.
         */
        override fun createFromParcel(source: Parcel): HomeBanner = HomeBanner(
            source.readLong(),
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readInt(),
            source.readString()!!,
            source.readInt()
        )

        override fun newArray(size: Int): Array<HomeBanner?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HomeBanner> = Creator()
    }
}
