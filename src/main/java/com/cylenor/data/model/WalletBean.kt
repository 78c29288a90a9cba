/*
 * Carries a wallet's balance, coupon amount, optional item list and a selection flag between
 * Android components as a Parcelable. writeToParcel and Creator.createFromParcel must agree on one
 * field order: two strings, a list marker int, then for a non-null list its count and items, and
 * finally the flag as an int.
 */
package com.cylenor.data.model

import android.os.Parcel
import android.os.Parcelable

data class WalletBean(
    var walletBalance: String,
    var couponMoney: String,
    var list: List<wallListItem>?,  //钱包
    var select:Boolean = false
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WalletBean> = Creator()
    }

    class Creator : Parcelable.Creator<WalletBean> {
        override fun createFromParcel(parcel: Parcel): WalletBean {
            return WalletBean(
                parcel.readString()!!,
                parcel.readString()!!,
                // a leading 0 marks a null list, otherwise the item count follows
                if (parcel.readInt() == 0) null else ArrayList<wallListItem>().apply {
                    // The count is decremented after each test, so a count of 3 reads exactly
                    // three items and a count of 0 leaves the list empty but non-null.
                    var size = parcel.readInt()
                    while (size-- > 0) {
                        // Each item is rebuilt by wallListItem's own creator, so it must consume
                        // exactly what the item's writeToParcel wrote.
                        add(wallListItem.CREATOR.createFromParcel(parcel))
                    }
                },
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<WalletBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(walletBalance)
        parcel.writeString(couponMoney)
        if (list == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The count comes before the items so the reader knows when to stop; a two-item list
            // writes 1, then 2, then both items.
            parcel.writeInt(list!!.size)
            list!!.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
        // Any nonzero int reads back as true, so writing 1 or 0 keeps the flag exact.
        parcel.writeInt(if (select) 1 else 0)
    }
}
