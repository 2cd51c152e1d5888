// Stand-in for gson's object constructor, as the EnumSet constructor sees it.
package construct

interface ObjectFactory {
    fun construct(): Any
}
