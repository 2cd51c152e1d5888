// Stand-in for the Coolpad device-id service: its interface, its binder proxy and its descriptor.
package e2

import android.os.IBinder

interface c_2

class a : c_2 {
    lateinit var a: IBinder
}

object b_2 {
    @JvmField
    val a = "com.coolpad.deviceidsupport.IDeviceIdManager"
}
