// Stand-in for Play services' client base, telemetry data and a marker interface.
package com.google.android.gms.common.internal

import android.os.Parcel
import android.os.Parcelable

interface e_2

open class f_2(private val service: Any?) {
    fun getService() = service
}

class TelemetryData(@JvmField val a: Int) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(a)

    override fun describeContents() = 0
}
