// Stand-in for the profile installer's diagnostics callback.
package o1

import java.io.Serializable

interface a {
    fun c(resultCode: Int, serializable: Serializable?)

    fun l()
}
