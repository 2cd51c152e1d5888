// Stand-in for Firebase Auth's token result.
package tokens

class TokenResult(@JvmField val token: String?)
