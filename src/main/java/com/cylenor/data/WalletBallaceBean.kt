/*
 * Holds a wallet balance summary with its coupons and writes it to an Android Parcel by hand.
 * writeToParcel writes the fields in a fixed order and Creator reads them back in that same order,
 * so the two must change together.
 */
package com.cylenor.data

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

data class WalletBallaceBean(
    val canUseAmount: Double, //可用金额
    val couponAmount: Double, //优惠券金额？
    val couponBallace: Double, //优惠券余额
    val couponCount: Int, //可用优惠券数量
    val walletBallace: Double, //钱包余额
    var couponList: List<CouponListBean>?
) : Parcelable {


    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents() = 0
    override fun writeToParcel(out: Parcel, flags: Int) = out.run {
        writeDouble(canUseAmount)
        writeDouble(couponAmount)
        writeDouble(couponBallace)
        writeInt(couponCount)
        writeDouble(walletBallace)
        // A null list is written as a single 0. Otherwise a 1, the size and each item follow; for
        // example, two coupons give 1, 2, item, item.
        if (couponList == null) {
            writeInt(0);
        } else {
            writeInt(1);
            writeInt(couponList!!.size);
            couponList!!.forEach {
                it.writeToParcel(out, flags)
            }
        }
    };

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WalletBallaceBean> = Creator()
    }

    class Creator : Parcelable.Creator<WalletBallaceBean> {
        override fun createFromParcel(parcel: Parcel): WalletBallaceBean {
            parcel.run {
                val canUseAmount = readDouble()
                val couponAmount = readDouble()
                val couponBallace = readDouble()
                val couponCount = readInt()
                val walletBallace = readDouble()
                var couponList: List<CouponListBean>? = null
                // This flag decides between null and a list, and the size follows only when the
                // flag is not zero.
                if (readInt() == 0) {
                    //为空
                    couponList = null
                } else {
                    val read = readInt()
                    couponList = ArrayList<CouponListBean>(read)
                    for (i in 0 until read) {
                        // Each coupon is read with CouponListBean's parcelize creator, so its
                        // layout must match what CouponListBean.writeToParcel wrote.
                        couponList.add(parcelableCreator<CouponListBean>().createFromParcel(this))
                    }
                }
                return WalletBallaceBean(
                    canUseAmount,
                    couponAmount,
                    couponBallace,
                    couponCount,
                    walletBallace,
                    couponList
                )
            }
        }

        override fun newArray(size: Int): Array<WalletBallaceBean?> {
            return arrayOfNulls(size)
        }
    }
}
