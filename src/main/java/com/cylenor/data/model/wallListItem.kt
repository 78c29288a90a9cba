/*
 * Recharge option parceled by hand. createFromParcel reads id, name and rechargeMoney in the same
 * order writeToParcel writes them, so both methods must change together.
 */
package com.cylenor.data.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 充值选项；WalletBean 逐项内联写入，读回时直接用 CREATOR
 */
data class wallListItem(val id: String, val name: String, val rechargeMoney: String) : Parcelable {

    /**
     * No file descriptors in the contents.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(rechargeMoney)
    }

    companion object CREATOR : Parcelable.Creator<wallListItem> {
        /**
         * Each string is asserted with !!, so a null in the parcel throws NullPointerException on
         * read.
         */
        override fun createFromParcel(parcel: Parcel) =
            wallListItem(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)

        override fun newArray(size: Int): Array<wallListItem?> = arrayOfNulls(size)
    }
}
