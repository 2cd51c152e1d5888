// Stand-in for the AGC SDK's reader and decoder interfaces.
package decrypt

interface Decryptor {
    fun decrypt(key: String?, default: String?): String?
}

interface ValueDecoder {
    fun decode(str: String?): Any?
}
