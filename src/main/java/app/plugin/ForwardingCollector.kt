package app.plugin

import coroutines.Continuation
import flow.ValueCollector

class ForwardingCollector(private val collector: ValueCollector, val kind: Int) : ValueCollector {
    override fun emit(value: Any?, continuation: Continuation) = collector.emit(value, continuation)
}
