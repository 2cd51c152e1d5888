// Stand-in for AppCompat's toolbar: its menu view and presenter, its menu host and its menu callback.
package androidx.appcompat.widget

class Toolbar(@JvmField val G: MenuHost, @JvmField var j0: m.l_2?) {
    @JvmField
    val a_3 = MenuView()

    fun n() = a_3.t?.f() == true
}

class MenuView {
    @JvmField
    var t: Presenter? = null
}

class Presenter(@JvmField var overflowShowing: Boolean) {
    fun f() = overflowShowing
}

class MenuHost {
    @JvmField
    val prepared = ArrayList<m.n_2>()

    fun onPrepareMenu(menu: m.n_2) {
        prepared += menu
    }
}
