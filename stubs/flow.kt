// Stand-in for the coroutines library's flow and collector interfaces.
package flow

import coroutines.Continuation

interface ValueCollector {
    fun emit(value: Any?, continuation: Continuation): Any?
}

interface ValueFlow {
    fun collect(collector: ValueCollector, continuation: Continuation): Any?
}
