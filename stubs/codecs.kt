// Stand-in for media3's codec adapter factory and adapter (MediaCodec is a device): keeps how it was made.
package codecs

import codecconfig.CodecConfiguration

interface AdapterFactory {
    fun createAdapter(configuration: CodecConfiguration): CodecAdapter
}

class CodecAdapter(@JvmField val configuration: CodecConfiguration, @JvmField val asynchronous: Boolean, @JvmField val trackType: Int)
