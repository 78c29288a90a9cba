/*
 * Carries one link entry (image, target link, jump type, title, version and update flags) and lets
 * Android pass it between components as a Parcel. writeToParcel flattens the fields in declaration
 * order, and Creator.createFromParcel reads them back in that same order, so both lists must
 * change together. CREATOR is the static field the Parcelable framework looks up to rebuild
 * instances.
 */
package com.cylenor.data.model

import android.os.Parcel
import android.os.Parcelable

data class UrlBean(
    val forceUpVer: Boolean, //是否更新表示
    val id: String,
    val imgUrl: String,
    val jsonUpdateFlag: String,
    val link: String, //http地址
    val ltype: Int, //跳转类型
    val ltypeStr: String,
    val mybatisRecordCount: Int,
    val orderNo: String,
    val remark: String,
    val sort: Int,
    val tips: String,
    val title: String,
    val version: String
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flag: Int) {
        // The boolean is written as an int: true becomes 1 and false becomes 0, and the reader
        // treats any nonzero int as true.
        out.writeInt(if (forceUpVer) 1 else 0)
        out.writeString(id)
        out.writeString(imgUrl)
        out.writeString(jsonUpdateFlag)
        out.writeString(link)
        out.writeInt(ltype)
        out.writeString(ltypeStr)
        out.writeInt(mybatisRecordCount)
        out.writeString(orderNo)
        out.writeString(remark)
        out.writeInt(sort)
        out.writeString(tips)
        out.writeString(title)
        out.writeString(version)
    }

    class Creator : Parcelable.Creator<UrlBean> {
        /**
         * Each read takes the next value in the stream, so the argument order must mirror
         * writeToParcel exactly; swapping two String reads would silently exchange their values.
         */
        override fun createFromParcel(parcel: Parcel): UrlBean =
            UrlBean(
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )


        override fun newArray(size: Int): Array<UrlBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UrlBean> = Creator()
    }
}
