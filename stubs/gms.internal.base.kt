// Stand-in for Play services' binder proxy base and parcel helper.
package com.google.android.gms.internal.base

import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable

open class zaa(private val remote: IBinder, private val descriptor: String) {
    fun zaa(): Parcel = Parcel.obtain().apply { writeInterfaceToken(descriptor) }

    fun zad(code: Int, parcel: Parcel) {
        try {
            remote.transact(code, parcel, null, IBinder.FLAG_ONEWAY)
        } finally {
            parcel.recycle()
        }
    }
}

object zac {
    @JvmStatic
    fun zac(parcel: Parcel, value: Parcelable?) {
        if (value == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            value.writeToParcel(parcel, 0)
        }
    }
}
