// Stand-in for Firebase Auth, a sign-in service: keeps each app's signed-in user and hands back the user's token.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.auth.internal.zzaf
import firebase.AppHandle
import java.util.concurrent.ConcurrentHashMap
import tokens.TokenResult

class FirebaseAuth private constructor() {
    @JvmField
    var currentUser: zzaf? = null

    fun getAccessToken(user: zzaf, forceRefresh: Boolean): Task<TokenResult> =
        TaskCompletionSource<TokenResult>().apply { setResult(TokenResult(user.token)) }.task

    companion object {
        private val instances = ConcurrentHashMap<String, FirebaseAuth>()

        @JvmStatic
        fun getInstance(app: AppHandle): FirebaseAuth = instances.getOrPut(app.name) { FirebaseAuth() }
    }
}
