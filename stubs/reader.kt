// Working plain reader of the AGC SDK: values as stored in the named preferences.
package reader

import android.content.Context
import decrypt.Decryptor

class PlainReader(context: Context, name: String) : Decryptor {
    private val prefs = context.getSharedPreferences(name, 0)

    override fun decrypt(key: String?, default: String?) = prefs.getString(key, default)
}
