// Stand-in for Flutter's message codec and channel names: values travel as Java-serialized bytes, and objects
// that cannot be serialized travel as handles into this process's instance table, as the Dart side keeps them.
package channel

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.nio.ByteBuffer

typealias MethodCall = h7.o_2
typealias MethodCallHandler = h7.p_2
typealias MethodChannel = h7.r_2
typealias MethodCodec = h7.x
typealias ResultHandler = h7.q

fun interface BinaryMessageHandler {
    fun onMessage(buffer: ByteBuffer, reply: messaging.Reply?)
}

object MessageCodec {
    private val instances = ArrayList<Any>()

    private class Handle(val id: Int) : Serializable

    fun encode(message: Any?): ByteBuffer {
        val bytes = ByteArrayOutputStream()
        object : ObjectOutputStream(bytes) {
            init { enableReplaceObject(true) }

            override fun replaceObject(obj: Any): Any =
                if (obj is Serializable) obj else synchronized(instances) { Handle(instances.size).also { instances += obj } }
        }.use { it.writeObject(message) }
        return ByteBuffer.wrap(bytes.toByteArray())
    }

    fun decode(buffer: ByteBuffer?): Any? {
        if (buffer == null || !buffer.hasRemaining()) return null
        val bytes = ByteArray(buffer.remaining()).also { buffer.get(it) }
        return object : ObjectInputStream(ByteArrayInputStream(bytes)) {
            init { enableResolveObject(true) }

            override fun resolveObject(obj: Any?): Any? = if (obj is Handle) synchronized(instances) { instances[obj.id] } else obj
        }.use { it.readObject() }
    }
}
