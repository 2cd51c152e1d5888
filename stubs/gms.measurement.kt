// Stand-in for the measurement SDK's log interface.
package com.google.android.gms.internal.measurement

interface zzr {
    fun zza(level: Int, message: String?, args: List<Any?>, isService: Boolean, isMonitored: Boolean)
}
