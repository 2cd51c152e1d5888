// Stand-in for the Coolpad device-id service: its interface and its binder proxy.
package e2

import android.os.IBinder

interface c_2

class a : c_2 {
    lateinit var a: IBinder
}
