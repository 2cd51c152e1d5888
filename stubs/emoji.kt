// Stand-in for EmojiCompat's background loader and the font provider's metadata loader.
package emoji

import android.content.Context
import android.content.pm.ProviderInfo
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor
import support.ErrorCallback

class BackgroundLoader(@JvmField val context: Context)

// Loads on the executor that is set before load(), and hands over the provider it loads from.
class FontMetadataLoader(private val provider: ProviderInfo) {
    @JvmField
    val lock = Any()

    @JvmField
    var executor: Executor? = null

    fun load(callback: ExecutorLoaderCallback) = synchronized(lock) { executor!! }.execute { callback.onLoaded(provider) }
}

class ExecutorLoaderCallback(private val callback: ErrorCallback, private val executor: ThreadPoolExecutor) {
    fun onLoaded(repo: Any?) {
        try {
            callback.onLoaded(repo)
        } finally {
            executor.shutdown()
        }
    }
}
