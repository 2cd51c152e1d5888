// Hand-on of the AGC SDK's Base64 decoder to android.util.Base64.
package encoding

import android.util.Base64

object Base64Codec {
    @JvmStatic
    fun decode(text: String): ByteArray = Base64.decode(text, Base64.DEFAULT)
}
