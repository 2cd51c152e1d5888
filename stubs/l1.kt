// Stand-in for a string helper: prefix, number, suffix.
package l1

object a {
    @JvmStatic
    fun d(i: Int, prefix: String, suffix: String) = prefix + i + suffix
}
