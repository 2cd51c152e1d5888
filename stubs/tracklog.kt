// Stand-in for the tracker's debug log.
package tracklog

import android.util.Log

object TrackLog {
    @JvmStatic
    fun debug(format: String, vararg args: Any?) {
        Log.d("TrackLog", String.format(format, *args))
    }
}
