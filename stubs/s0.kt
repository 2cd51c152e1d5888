// Stand-in for media3's load event info.
package s0

class s_2(@JvmField val durationMs: Long)
