// Stand-in for the Firebase Auth plugin's generated types: the app argument and the reply to Dart.
package auth

class AuthAppArgs(@JvmField val appName: String)

interface AuthReply {
    fun success(result: Map<String, Any?>)

    fun error(error: Throwable)
}
