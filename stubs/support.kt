// Stand-in for EmojiCompat's config lookup and loader callback, and for the auth plugin's error factories.
package support

import android.content.Context
import android.content.Intent
import emoji.FontMetadataLoader
import java.util.concurrent.ExecutionException

class EmojiConfigs(@JvmField val metadataLoader: FontMetadataLoader) {
    companion object {
        // Null where no font provider is installed.
        @JvmStatic
        fun create(context: Context): EmojiConfigs? =
            context.packageManager.queryIntentContentProviders(Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0)
                .firstOrNull()?.providerInfo?.let { EmojiConfigs(FontMetadataLoader(it)) }
    }
}

class ErrorCallback {
    @JvmField
    var loaded: Any? = null

    @JvmField
    var failure: Throwable? = null

    fun onLoaded(repo: Any?) {
        loaded = repo
    }

    fun onFailed(throwable: Throwable?) {
        failure = throwable
    }

    companion object {
        @JvmStatic
        fun noUserError(): Throwable = IllegalStateException("No user currently signed in.")

        @JvmStatic
        fun fromException(e: Exception): Throwable = (e as? ExecutionException)?.cause ?: e
    }
}
