// Stand-in for Guava's immutable list and its builder.
package lists

class FrozenList private constructor(items: List<Any?>) : List<Any?> by items {
    companion object {
        @JvmStatic
        fun copyOf(items: Collection<Any?>) = FrozenList(ArrayList(items))
    }
}

class ListBuilder {
    @JvmField
    val items = ArrayList<Any?>()

    fun build() = FrozenList.copyOf(items)
}
