/*
 * Carries a company's address, contact details, creator and bookkeeping fields as an immutable
 * data class that Android can parcel. writeToParcel emits all fourteen fields in constructor
 * order, thirteen strings and one int. CREATOR rebuilds the object by reading them back by
 * position in that same order.
 */
package com.cylenor.data.model

import android.os.Parcel
import android.os.Parcelable

data class CompanyBean(val companyAddr: String,
                       val companyDescp: String,
                       val companyName: String,
                       val contactMail: String,
                       val contactName: String,
                       val contactPhone: String,
                       val createDate: String,
                       val createUserId: String,
                       val createUserName: String,
                       val id: String,
                       val jsonUpdateFlag: String,
                       val mybatisRecordCount: Int,
                       val orderNo: String,
                       val remark: String) : Parcelable {
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(companyAddr)
        out.writeString(companyDescp)
        out.writeString(companyName)
        out.writeString(contactMail)
        out.writeString(contactName)
        out.writeString(contactPhone)
        out.writeString(createDate)
        out.writeString(createUserId)
        out.writeString(createUserName)
        out.writeString(id)

        out.writeString(jsonUpdateFlag)
        // This is the only int in the sequence, written twelfth; it must be read with readInt at
        // the same position, or every later read shifts.
        out.writeInt(mybatisRecordCount)
        out.writeString(orderNo)
        out.writeString(remark)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CompanyBean> {
            // Arguments are read by position, so the eleventh readString maps to jsonUpdateFlag
            // and the twelfth value is the readInt for mybatisRecordCount; any field added,
            // removed or reordered in writeToParcel must change here at the same place.
            override fun createFromParcel(parcel: Parcel) = CompanyBean(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString())

            override fun newArray(size: Int): Array<CompanyBean?> = arrayOfNulls(size)
        }
    }
}
