/*
 * Hands every emitted value and its continuation straight to the wrapped collector and returns
 * that collector's result.
 */
package app.plugin

import flow.ValueCollector
import kotlin.coroutines.Continuation

class ForwardingCollector(private val collector: ValueCollector, val kind: Int) : ValueCollector {
    override fun emit(value: Any?, continuation: Continuation<Any?>) = collector.emit(value, continuation)
}
