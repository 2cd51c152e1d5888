/*
 * Holds the context, shared preferences and settings object for a scheduled push job; all three
 * start null.
 */
package app.plugin

import android.content.Context
import android.content.SharedPreferences

class ExtraPrefsJob {
    @JvmField
    var context: Context? = null

    @JvmField
    var preferences: SharedPreferences? = null

    @JvmField
    var settings: com.xiaomi.push.service.I_2? = null
}
