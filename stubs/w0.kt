// Stand-in for media3's loader interfaces and loadables, load event info, load error action, and media source.
package w0

import java.io.IOException

interface k_2

interface i_2 {
    fun h(task: k_2?, timeMs: Long, durationMs: Long, flag: Boolean)

    fun p(task: k_2, timeMs: Long, durationMs: Long, iOException: IOException, errorCount: Int): h1.e_2

    fun v(task: k_2, timeMs: Long, durationMs: Long)
}

class r_2(@JvmField val c: Int, @JvmField var f: Any?) : k_2

object o_2 {
    @JvmField
    val e = h1.e_2(2)
}
