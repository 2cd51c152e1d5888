// Stand-in for the Firebase core plugin, the measurement service's container (its settings and persisted state work
// for real) and the image tools' synchronous codec factory and Exif copy.
package core

import android.content.Context
import android.content.SharedPreferences
import android.media.ExifInterface
import codecconfig.CodecConfiguration
import codecs.AdapterFactory
import codecs.CodecAdapter
import firebase.AppOptions
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry

object CorePlugin {
    @JvmField
    val registry = FlutterFirebasePluginRegistry

    /**
     * Only the API key, app ID and project ID are passed on here; Firebase's core plugin also
     * sends the sender ID, database URL, storage bucket and tracking ID.
     */
    @JvmStatic
    fun toOptionsMessage(options: AppOptions) = mapOf("apiKey" to options.apiKey, "appId" to options.appId, "projectId" to options.projectId)
}

class AppInitMessage {
    var name: String? = null
    var options: Map<String, String?>? = null
    var dataCollectionEnabled: Boolean? = null
    var pluginConstants: Map<String, Any?>? = null
}

class CommonTools(val kind: Int) : AdapterFactory {
    override fun createAdapter(configuration: CodecConfiguration) = CodecAdapter(configuration, false, -1)

    companion object {
        private val EXIF_TAGS = arrayOf(
            ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL, ExifInterface.TAG_DATETIME, ExifInterface.TAG_ORIENTATION,
            ExifInterface.TAG_F_NUMBER, ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_ISO_SPEED_RATINGS,
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF, ExifInterface.TAG_GPS_LONGITUDE,
            ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
        )

        @JvmStatic
        fun copyExif(from: ExifInterface, to: ExifInterface) {
            for (tag in EXIF_TAGS) from.getAttribute(tag)?.let { to.setAttribute(tag, it) }
            to.saveAttributes()
        }
    }
}

class Flag(@JvmField val name: String, @JvmField val default: Long)

object Flags {
    @JvmField
    val STORED_URI_MAX_AGE = Flag("measurement.stored_uri.max_age_ms", 30L * 24 * 60 * 60 * 1000)
}

class Settings {
    @JvmField
    val overrides = HashMap<String, Long>()

    fun getLong(appId: String?, flag: Flag) = overrides[flag.name] ?: flag.default
}

class StringPref(private val prefs: SharedPreferences, private val key: String) {
    fun get(): String? = prefs.getString(key, null)

    fun set(value: String?) = prefs.edit().putString(key, value).apply()
}

class LongPref(private val prefs: SharedPreferences, private val key: String) {
    fun get() = prefs.getLong(key, 0L)

    fun set(value: Long) = prefs.edit().putLong(key, value).apply()
}

class PersistedState(prefs: SharedPreferences) {
    @JvmField val pendingUri = StringPref(prefs, "stored_uri")
    @JvmField val lastTimestamp = LongPref(prefs, "stored_uri_timestamp")
}

class Scheduler {
    @JvmField
    var worker: Thread = Thread.currentThread()

    fun checkOnWorkerThread() = check(Thread.currentThread() === worker) { "Call expected from worker thread" }
}

class LogChannel {
    @JvmField
    var last: List<Any?>? = null

    fun log(message: String?) {
        last = listOf(message)
    }

    fun logArg(arg: Any?, message: String?) {
        last = listOf(message, arg)
    }

    fun logTwoArgs(message: String?, arg1: Any?, arg2: Any?) {
        last = listOf(message, arg1, arg2)
    }

    fun logThreeArgs(arg1: Any?, arg2: Any?, arg3: Any?, message: String?) {
        last = listOf(message, arg1, arg2, arg3)
    }
}

class EventLog {
    @JvmField val verbose = LogChannel()
    @JvmField val debug = LogChannel()
    @JvmField val info = LogChannel()
    @JvmField val warning = LogChannel()
    @JvmField val serviceWarning = LogChannel()
    @JvmField val unmonitoredWarning = LogChannel()
    @JvmField val error = LogChannel()
    @JvmField val serviceError = LogChannel()
    @JvmField val unmonitoredError = LogChannel()
}

class ServiceContainer(context: Context) {
    @JvmField val scheduler = Scheduler()
    @JvmField val persistedState = PersistedState(context.getSharedPreferences("measurement.prefs", 0))
    @JvmField val settings = Settings()
    @JvmField val eventLog = EventLog()
    @JvmField var restricted = false

    fun isRestricted() = restricted

    companion object {
        @JvmStatic
        fun checkActive(component: Any?) {
            checkNotNull(component) { "Component not created" }
        }

        @JvmStatic
        fun checkPresent(value: Any?) = checkActive(value)
    }
}

class ServiceClient(@JvmField val service: Any?)
