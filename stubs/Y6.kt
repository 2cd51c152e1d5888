// Stand-in for Flutter's Dart executor and its messenger: handlers by channel; a send reaches the channel's handler, whose reply comes back.
package Y6

import com.xiaomi.push.service.r0_2
import h7.d_2
import h7.e_2
import h7.f_2
import h7.m_2
import java.nio.ByteBuffer

typealias b_2 = i_2

class i_2 : f_2 {
    @JvmField
    val handlers = HashMap<String?, d_2>()

    override fun b(s: String?, handler: d_2?) = k(s, handler, null)

    // With no handler on the channel, the reply comes back empty.
    override fun g(s: String?, byteBuffer: ByteBuffer?, reply: e_2?) {
        val handler = synchronized(handlers) { handlers[s] }
        if (handler == null) reply?.reply(null) else handler.onMessage(byteBuffer ?: ByteBuffer.allocate(0), reply)
    }

    override fun j(s: String?, byteBuffer: ByteBuffer?) = g(s, byteBuffer, null)

    override fun k(s: String?, handler: d_2?, taskQueue: r0_2?) {
        synchronized(handlers) { if (handler == null) handlers.remove(s) else handlers[s] = handler }
    }

    override fun q(options: m_2?): r0_2 = object : r0_2 {}
}
