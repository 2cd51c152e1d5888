/*
 * Builds a CodecAdapter for each configuration it is given, passing a fixed true flag and the
 * track type set at construction.
 */
package app.plugin

import codecconfig.CodecConfiguration
import codecs.AdapterFactory
import codecs.CodecAdapter

class AsyncAdapterFactory(private val trackType: Int) : AdapterFactory {
    override fun createAdapter(configuration: CodecConfiguration) = CodecAdapter(configuration, true, trackType)
}
