// Stand-in for the engine's delegating method-call handler: keeps each call it is handed.
package handlers

import h7.o_2
import h7.p_2
import h7.q

class DelegatingHandler(@JvmField val target: Any?, @JvmField val kind: Int) : p_2 {
    @JvmField
    val calls = ArrayList<o_2>()

    override fun onMethodCall(call: o_2, result: q) {
        calls += call
    }
}
