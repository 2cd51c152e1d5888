// Stand-in for the share SDK's result listener interface.
package D6

interface a {
    fun n(result: I6.b_2)
}
