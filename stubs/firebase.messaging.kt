// Stand-in for Firebase Cloud Messaging: the one instance and its auto-init flag.
package com.google.firebase.messaging

class FirebaseMessaging private constructor() {
    @JvmField
    val e = AutoInit()

    fun i(enabled: Boolean) = e.set(enabled)

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}

class AutoInit {
    @Volatile
    private var enabled = true

    fun set(enabled: Boolean) {
        this.enabled = enabled
    }

    fun b() = enabled
}
