// Stand-in for Flutter's platform-channel API: binary messenger, replies, method calls, method codec and method channel.
package h7

import channel.MessageCodec
import com.xiaomi.push.service.r0_2
import java.nio.ByteBuffer

typealias d_2 = channel.BinaryMessageHandler

fun interface e_2 {
    fun reply(reply: ByteBuffer?)
}

interface f_2 {
    fun b(s: String?, handler: d_2?)

    fun g(s: String?, byteBuffer: ByteBuffer?, reply: e_2?)

    fun j(s: String?, byteBuffer: ByteBuffer?)

    fun k(s: String?, handler: d_2?, taskQueue: r0_2?)

    fun q(options: m_2?): r0_2?
}

class m_2

class o_2(@JvmField val a: String, @JvmField val b: Any?) {
    val method get() = a
    val arguments get() = b
}

fun interface p_2 {
    fun onMethodCall(call: o_2, result: q)
}

interface q {
    fun success(result: Any?)

    fun error(code: String, message: String?, details: Any?)

    fun notImplemented()
}

// A method call is the list [method, arguments]; a reply is [result] or [code, message, details].
class x private constructor() {
    fun decodeMethodCall(buffer: ByteBuffer) = (MessageCodec.decode(buffer) as List<*>).let { o_2(it[0] as String, it[1]) }

    /**
     * Flutter's StandardMethodCodec puts a status byte of 0 or 1 in front of a reply, while this
     * stub tells the two apart only by list length.
     */
    fun encodeSuccessEnvelope(result: Any?) = MessageCodec.encode(listOf(result))

    fun encodeErrorEnvelope(code: String, message: String?, details: Any?) = MessageCodec.encode(listOf(code, message, details))

    companion object {
        @JvmField
        val a = x()

        @JvmField
        val INSTANCE = a
    }
}

class r_2(private val messenger: f_2, private val name: String, private val codec: x, private val taskQueue: r0_2?) {
    fun b(handler: p_2?) = messenger.k(name, handler?.let { IncomingCall(it, codec) }, taskQueue)

    fun setMethodCallHandler(handler: p_2?) = b(handler)
}

class IncomingCall(@JvmField val handler: p_2, private val codec: x) : d_2 {
    override fun onMessage(buffer: ByteBuffer, reply: e_2?) {
        try {
            handler.onMethodCall(codec.decodeMethodCall(buffer), object : q {
                override fun success(result: Any?) { reply?.reply(codec.encodeSuccessEnvelope(result)) }

                override fun error(code: String, message: String?, details: Any?) {
                    reply?.reply(codec.encodeErrorEnvelope(code, message, details))
                }

                override fun notImplemented() { reply?.reply(null) }
            })
        } catch (e: RuntimeException) {
            // Flutter answers here with encodeErrorEnvelopeWithStacktrace and adds the stack
            // trace; this stub sends only the code, the message and null details.
            reply?.reply(codec.encodeErrorEnvelope("error", e.message, null))
        }
    }
}
