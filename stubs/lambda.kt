// Hand-on of the flow block to a Kotlin function of the collector and the continuation.
package lambda

typealias Block = (flow.ValueCollector, coroutines.Continuation) -> Any?
