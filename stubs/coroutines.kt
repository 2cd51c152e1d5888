// Hand-on of the flow's continuation to Kotlin's.
package coroutines

typealias Continuation = kotlin.coroutines.Continuation<Any?>
