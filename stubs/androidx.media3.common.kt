// Stand-in for media3's format, with its sample MIME type.
package androidx.media3.common

class b_2(@JvmField val n: String?)
