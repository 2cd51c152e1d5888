// Stand-in for Play services' remote-call interface.
package com.google.android.gms.common.api.internal

interface v_2 {
    fun accept(o: Any?, o2: Any?)
}
