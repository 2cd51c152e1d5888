// Stand-in for the quick-login SDK's result encoding: Base64 of the text.
package login

import android.util.Base64

object ResultCodec {
    @JvmStatic
    fun encode(json: String): String = Base64.encodeToString(json.toByteArray(), Base64.NO_WRAP)
}
