// Stand-in for AppCompat's menu builder and its callback interface.
package m

import android.view.MenuItem

class n_2

interface l_2 {
    fun m(menu: n_2)

    fun e(menu: n_2, menuItem: MenuItem): Boolean
}
