// Stand-in for the device-id SDK's binder converter and its context holder.
package h2

import android.content.Context
import android.os.IBinder

class c_2(@JvmField val c: Context)

interface k_2 {
    fun a(binder: IBinder?): Any?

    fun o(o: Any?): Any?
}
