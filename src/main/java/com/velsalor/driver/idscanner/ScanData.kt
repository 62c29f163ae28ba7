/*
 * Carries a customer's name and optional date of birth between the ID scan screens as a
 * Parcelable.
 */
package com.velsalor.driver.idscanner

import android.os.Parcel
import android.os.Parcelable

import java.util.Date

data class ScanData(
    val name: String,
    val dateOfBirth: Date?
) : Parcelable {

    /**
     * Reads the fields in the same order writeToParcel writes them. A null name read from the
     * parcel throws here, while a null date is written and read back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readSerializable() as Date?
    ) {

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeSerializable(dateOfBirth)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ScanData> {
        override fun createFromParcel(parcel: Parcel): ScanData {
            return ScanData(parcel)
        }

        override fun newArray(size: Int): Array<ScanData?> {
            return arrayOfNulls(size)
        }
    }
}
