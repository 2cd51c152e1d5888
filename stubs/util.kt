// Stand-in for the plugins' and media3's small helpers: main-thread posting, token maps, logging and the platform version.
package util

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import tokens.TokenResult

object Helpers {
    @JvmStatic
    fun runOnMain(runnable: Runnable) {
        Handler(Looper.getMainLooper()).post(runnable)
    }

    @JvmStatic
    fun tokenResultToMap(result: TokenResult): Map<String, Any?> = mapOf("token" to result.token)
}

object DebugLog {
    @JvmStatic
    fun info(tag: String, message: String) {
        Log.i(tag, message)
    }
}

object Platform {
    @JvmStatic
    val SDK_INT get() = Build.VERSION.SDK_INT

    @JvmStatic
    fun trackTypeName(trackType: Int) = when (trackType) {
        0 -> "default"
        1 -> "audio"
        2 -> "video"
        3 -> "text"
        4 -> "image"
        5 -> "metadata"
        else -> if (trackType >= 10000) "custom ($trackType)" else "?"
    }
}
