// Stand-in for AndroidX fragment internals: fragments, the transition record, and the manager that is told.
package androidx.fragment.app

class A0_2(@JvmField val c: Any?)

class m_2(@JvmField val o: Int, @JvmField val n: Any?)

class d_2(@JvmField val c: Effects)

class Effects(@JvmField val a_3: Manager)

class Manager {
    @JvmField
    var told: d_2? = null

    fun c(operation: d_2) {
        told = operation
    }
}

object o0_2 {
    @JvmField
    var last: List<Any?>? = null

    @JvmStatic
    fun a(top: Any?, current: Any?, containerId: Int, names: Any?, isPop: Boolean) {
        last = listOf(top, current, containerId, names, isPop)
    }
}
