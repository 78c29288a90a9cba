/*
 * Pairs an iccidMark with an optional vcode and parcels both as strings, iccidMark first;
 * createFromParcel reads them back in that same order, so the two methods must stay in step.
 */
package com.cylenor.data.model

import android.os.Parcel
import android.os.Parcelable

data class CardNo(var iccidMark: String,
                  var vcode: String?) : Parcelable {
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(iccidMark)
        out.writeString(vcode)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CardNo> {
            override fun createFromParcel(parcel: Parcel) = CardNo(parcel.readString(), parcel.readString())

            override fun newArray(size: Int): Array<CardNo?> = arrayOfNulls(size)
        }
    }

}
