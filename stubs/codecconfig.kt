// Stand-in for media3's codec configuration.
package codecconfig

class CodecConfiguration(@JvmField val format: androidx.media3.common.b_2)
