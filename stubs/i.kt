// Stand-in for AppCompat's toolbar action bar: its toolbar wrapper and its window callback, which keeps the panel events.
package i

import android.view.View
import androidx.appcompat.widget.Toolbar

class I_2(@JvmField val a: Wrapper, @JvmField val b: WindowCallback)

class Wrapper(@JvmField val a_3: Toolbar)

class WindowCallback(@JvmField var prepare: Boolean) {
    @JvmField
    val events = ArrayList<String>()

    fun onPanelClosed(featureId: Int, menu: m.n_2) {
        events += "closed $featureId"
    }

    fun onPreparePanel(featureId: Int, view: View?, menu: m.n_2): Boolean {
        events += "prepare $featureId"
        return prepare
    }

    fun onMenuOpened(featureId: Int, menu: m.n_2): Boolean {
        events += "opened $featureId"
        return true
    }
}
