// Stand-in for the Firebase core plugin's registry: each registered plugin's constants for an app.
package io.flutter.plugins.firebase.core

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import firebase.AppHandle

object FlutterFirebasePluginRegistry {
    @JvmField
    val plugins = LinkedHashMap<String, (AppHandle) -> Map<String, Any?>>()

    @JvmStatic
    fun getPluginConstantsForFirebaseApp(app: AppHandle): Task<Map<String, Any?>> =
        TaskCompletionSource<Map<String, Any?>>().apply { setResult(plugins.mapValues { it.value(app) }) }.task
}
