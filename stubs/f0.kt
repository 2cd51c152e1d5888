// Stand-in for media3's progressive media period: keeps what its loader callbacks hand it.
package f0

import java.io.IOException
import s0.s_2
import w0.r_2

class f_2 {
    @JvmField val q = EventDispatcher()
    @JvmField var Y_3 = 0L
    @JvmField var canceled: List<Any?>? = null
    @JvmField var error: IOException? = null
    @JvmField var prepared: Boolean? = null

    fun y(loadable: r_2?, timeMs: Long, durationMs: Long) {
        canceled = listOf(loadable, timeMs, durationMs)
    }

    fun z(error: IOException) {
        this.error = error
    }

    fun A(prepared: Boolean) {
        this.prepared = prepared
    }
}

class EventDispatcher {
    @JvmField
    val events = ArrayList<List<Any?>>()

    fun g(info: s_2, dataType: Int, error: IOException, wasCanceled: Boolean) {
        events += listOf("error", info.durationMs, dataType, error, wasCanceled)
    }

    fun d(info: s_2, dataType: Int) {
        events += listOf("completed", info.durationMs, dataType)
    }
}
