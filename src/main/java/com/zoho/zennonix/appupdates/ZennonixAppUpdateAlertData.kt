/*
 * Holds the texts and numbers of one app update alert and makes them Parcelable so they can be put
 * in an Intent or Bundle. writeToParcel and CREATOR.createFromParcel must read and write the same
 * fields in the same order with the same types: nine strings, then two ints, then one string.
 */
package com.zoho.zennonix.appupdates

import android.os.Parcel
import android.os.Parcelable

/**
 * Data class representing the information for an update alert.
 */
data class ZennonixAppUpdateAlertData(
    val updateId: String,
    val currentVersion: String,
    val featureTitle: String,
    val features: String,
    val remindMeLaterText: String,
    val updateNowText: String,
    val neverAgainText: String,
    val option: String,
    val reminderDays: String,
    val forceInDays: Int,
    val alertType: Int,
    val customStoreUrl: String
) : Parcelable {
    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(updateId)
        parcel.writeString(currentVersion)
        parcel.writeString(featureTitle)
        parcel.writeString(features)
        parcel.writeString(remindMeLaterText)
        parcel.writeString(updateNowText)
        parcel.writeString(neverAgainText)
        parcel.writeString(option)
        parcel.writeString(reminderDays)
        // The two ints sit between the ninth string and customStoreUrl. Moving either one in only
        // one of the two methods shifts every later read.
        parcel.writeInt(forceInDays)
        parcel.writeInt(alertType)
        parcel.writeString(customStoreUrl)
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<ZennonixAppUpdateAlertData> {
        override fun createFromParcel(parcel: Parcel): ZennonixAppUpdateAlertData {
            // readString can return null, and every property is non-null, so each null read is
            // replaced by an empty string.
            return ZennonixAppUpdateAlertData(
                updateId = parcel.readString() ?: "",
                currentVersion = parcel.readString() ?: "",
                featureTitle = parcel.readString() ?: "",
                features = parcel.readString() ?: "",
                remindMeLaterText = parcel.readString() ?: "",
                updateNowText = parcel.readString() ?: "",
                neverAgainText = parcel.readString() ?: "",
                option = parcel.readString() ?: "",
                reminderDays = parcel.readString() ?: "",
                forceInDays = parcel.readInt(),
                alertType = parcel.readInt(),
                customStoreUrl = parcel.readString() ?: ""
            )
        }

        /**
         * Returns an array of the requested size filled with nulls.
         */
        override fun newArray(size: Int): Array<ZennonixAppUpdateAlertData?> {
            return arrayOfNulls(size)
        }
    }
}
