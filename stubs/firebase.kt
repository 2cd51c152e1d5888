// Stand-in for Firebase's app registry: named apps with their options and data-collection flag.
package firebase

import java.util.concurrent.ConcurrentHashMap

class AppOptions(@JvmField val apiKey: String, @JvmField val appId: String, @JvmField val projectId: String?)

class AppHandle(@JvmField val name: String, @JvmField val options: AppOptions) {
    @JvmField
    var deleted = false

    @JvmField
    var dataCollectionEnabled = true

    init {
        // A name that is already registered is silently replaced here, where Firebase's
        // initializeApp throws IllegalStateException.
        apps[name] = this
    }

    fun checkNotDeleted() = check(!deleted) { "FirebaseApp was deleted" }

    fun isDataCollectionEnabled() = dataCollectionEnabled

    companion object {
        private val apps = ConcurrentHashMap<String, AppHandle>()

        @JvmStatic
        fun getInstance(name: String) = apps[name] ?: throw IllegalStateException("FirebaseApp with name $name doesn't exist.")
    }
}
