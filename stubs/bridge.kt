// Stand-in for the Flutter plugins' generated bridges: a message channel to the Dart side, the WebView API and its
// registrar, and Firebase messaging's intent service.
package bridge

import android.content.Intent
import channel.MessageCodec
import com.xiaomi.push.service.r0_2
import h7.e_2
import h7.f_2
import java.nio.ByteBuffer

fun interface Reply {
    fun reply(reply: Any?)
}

class FlutterError(@JvmField val code: String, message: String?, @JvmField val details: Any?) : Throwable(message)

class MessageChannel(private val messenger: f_2, private val codec: MessageCodec, val taskQueue: r0_2?, private val name: String) {
    fun send(message: Any?, reply: Reply?) = messenger.g(name, codec.encode(message), reply?.let { DecodingReply(codec, it) })
}

class DecodingReply(private val codec: MessageCodec, @JvmField val target: Reply) : e_2 {
    override fun reply(reply: ByteBuffer?) = target.reply(codec.decode(reply))
}

class ClientApi(@JvmField val registrar: ProxyRegistrar)

class ProxyRegistrar(@JvmField val messenger: f_2) {
    fun codec() = MessageCodec
}

open class IntentHandlerService {
    @JvmField
    var handled: Intent? = null

    open fun handleIntent(intent: Intent) {
        handled = intent
    }
}
