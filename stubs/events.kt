// Stand-in for the transport runtime's context and event, and for the Flutter event channel's sink.
package events

class EventContext(@JvmField val backendName: String)

class EventRecord(@JvmField val transportName: String, @JvmField val payload: String, @JvmField val metadata: Map<String, String> = emptyMap())

fun interface EventSink {
    fun send(event: Any?, errorCode: String?, errorMessage: String?)
}
