// Stand-in for media3's load error action.
package h1

class e_2(@JvmField val type: Int)
