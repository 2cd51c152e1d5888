// Stand-in for gson's object constructor.
package q4

interface m_2 {
    fun s(): Any
}
