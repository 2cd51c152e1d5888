// Stand-in for the coroutines library's flow and collector interfaces.
package flow

import kotlin.coroutines.Continuation

interface ValueCollector {
    fun emit(value: Any?, continuation: Continuation<Any?>): Any?
}

interface ValueFlow {
    fun collect(collector: ValueCollector, continuation: Continuation<Any?>): Any?
}
