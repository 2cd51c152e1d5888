// Working config reader of the AGC SDK: a stored value under prefix + key in the named preferences.
package agc

import android.content.Context

object ConfigReader {
    @JvmStatic
    fun read(context: Context, name: String, prefix: String, key: String): String? =
        context.getSharedPreferences(name, 0).getString(prefix + key, null)
}
