// Stand-in for the list widget's binder, state and controller: keeps the text, the cached snapshots and each refresh.
package list

class ItemBinder(@JvmField val reference: Ref)

class Ref(@JvmField val target: Any?)

class ItemState(@JvmField val controller: Controller) {
    @JvmField
    var text: String? = null
}

class Controller {
    @JvmField val registry = Registry()
    @JvmField var dirty = false
    @JvmField var refreshes = 0

    fun refresh() {
        refreshes++
    }
}

class Registry {
    @JvmField
    val cache = Cache()
}

class Cache {
    @JvmField
    val itemsByPosition = HashMap<Int, Any>()
}

class ListItem(private val snapshot: Any?, private val position: Int) {
    fun snapshot() = snapshot

    fun position() = position
}
