// Stand-in for Kotlin's array helper: an array as a list.
package E7

object g_2 {
    @JvmStatic
    fun <T> v0(array: Array<T>): List<T> = array.asList()
}
