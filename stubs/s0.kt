// Stand-in for media3's load event info and its id counter.
package s0

import java.util.concurrent.atomic.AtomicLong

class s_2(@JvmField val durationMs: Long) {
    companion object {
        @JvmField
        val b = AtomicLong()
    }
}
