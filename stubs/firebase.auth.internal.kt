// Stand-in for Firebase Auth's user: the name of its app and its ID token.
package com.google.firebase.auth.internal

class zzaf(@JvmField val c: String, @JvmField val token: String?)
