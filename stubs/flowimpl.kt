// Stand-in for the coroutines library's safe collector: forwards values and records its release.
package flowimpl

import flow.ValueCollector
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

class SafeCollector(private val collector: ValueCollector, @JvmField val context: CoroutineContext) : ValueCollector {
    @JvmField
    var released = false

    override fun emit(value: Any?, continuation: Continuation<Any?>) = collector.emit(value, continuation)

    fun releaseIntercepted() {
        released = true
    }
}
