// Stand-in for the crypto library's engine factory interfaces.
package H3

import java.security.Provider

interface i_2 {
    fun i(s: String): Any?
}

fun interface k_2 {
    fun c(name: String, provider: Provider): Any?
}
