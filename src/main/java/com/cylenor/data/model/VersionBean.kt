/*
 * Describes an app version entry (version string, download link, update notes and whether the
 * update is forced) and makes it Parcelable. writeToParcel and createFromParcel share the same
 * field order.
 */
package com.cylenor.data.model

import android.os.Parcel
import android.os.Parcelable

data class VersionBean(
        val code: String,
        val current_session_user_resource_ids_index: String,
        var version: String?,
        var dwnlink: String?, //下载链接
        var tips: String?, //更新内容
        var isForceUpVer: Boolean  //是否强制更新
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flag: Int) {
        out.writeString(code)
        out.writeString(current_session_user_resource_ids_index)
        out.writeString(version)
        out.writeString(dwnlink)
        out.writeString(tips)
        // The forced flag is written last as 1 or 0, which matches the final readInt() != 0 in
        // createFromParcel.
        out.writeInt(if (isForceUpVer) 1 else 0)
    }

    class Creator : Parcelable.Creator<VersionBean> {
        /**
         * The strings are read in declaration order, so code and the session index come first.
         */
        override fun createFromParcel(parcel: Parcel): VersionBean =
                VersionBean(
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readInt() != 0
                )

        override fun newArray(size: Int): Array<VersionBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VersionBean> = Creator()
    }
}
