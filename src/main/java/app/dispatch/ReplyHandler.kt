package app.dispatch

import bridge.FlutterError
import bridge.Reply

// Reads the Dart side's reply: [code, message, details] is an error, a shorter list success, no reply a connection error.
class ReplyHandler(@JvmField val kind: Int, @JvmField val callback: (Result<Unit>) -> Unit) : Reply {
    override fun reply(reply: Any?) {
        val channel = "dev.flutter.pigeon.webview_flutter_android.WebViewClient." +
            if (kind == 6) "onReceivedClientCertRequest" else "requestLoading"
        callback(
            when {
                reply !is List<*> -> Result.failure(FlutterError("channel-error", "Unable to establish connection on channel: '$channel'.", ""))
                reply.size > 1 -> Result.failure(FlutterError(reply[0] as String, reply[1] as String?, reply[2]))
                else -> Result.success(Unit)
            }
        )
    }
}
