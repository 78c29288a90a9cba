/*
 * Holds the account, agent, card and status fields of a card record as mutable properties with
 * empty-string or zero defaults (vcode defaults to null), and implements Parcelable so the bean
 * can be placed in a Parcel.
 */
package com.cylenor.data.model

import android.os.Parcel
import android.os.Parcelable

class CardBean() : Parcelable {

    var accountId: String = ""
    var accountName: String = ""
    var agentName: String = ""
    var agentThreeName: String = ""
    var bindPhone: String = ""

    var category: String = ""
    var createDate: Long = 0L
    var createDateStr: String = ""
    var gnum: String = ""
    var iccidMark: String = ""
    var id: String = ""
    var idCard: String = ""

    var jsonUpdateFlag: String = ""
    var mybatisRecordCount: Int = 0
    var name: String = ""
    var orderNo: String = ""
    var phone: String = ""

    var status: Int = 0
    var type: Int = 0
    var vcode: String? = null

    override fun writeToParcel(out: Parcel, flags: Int) {
        // No field is parceled; only a marker value is written.
        out.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CardBean> {
        override fun createFromParcel(parcel: Parcel): CardBean {
            // Consumes the one int that writeToParcel wrote so the parcel position stays aligned,
            // then returns a new bean, so every field comes back at its default.
            parcel.readInt()
            return CardBean()
        }

        override fun newArray(size: Int): Array<CardBean?> {
            return arrayOfNulls(size)
        }

    }
}
