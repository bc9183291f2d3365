/*
 * Rebuilds ZennonixAppUpdateAlertData from a Parcel for Android's Parcelable mechanism and makes
 * null-filled arrays of it.
 */
package zennonix.appupdate

import android.os.Parcel
import android.os.Parcelable
import com.zoho.zennonix.appupdates.ZennonixAppUpdateAlertData

class ZennonixAppUpdateAlertDataCreator : Parcelable.Creator<ZennonixAppUpdateAlertData> {
    /**
     * Fields are read in parcel order (nine strings, two ints, then one string), which must match
     * the order they were written in, and a null string throws here.
     */
    override fun createFromParcel(parcel: Parcel): ZennonixAppUpdateAlertData =
        ZennonixAppUpdateAlertData(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!
        )

    override fun newArray(size: Int): Array<ZennonixAppUpdateAlertData?> = arrayOfNulls(size)
}
