// Stand-in for the activity-result callback interface.
package f

interface a {
    fun f(o: Any?)
}
