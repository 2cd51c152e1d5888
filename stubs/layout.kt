// Working window-layout consumer proxy: accept hands the value to the callback; a subscription keeps the proxy.
package layout

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import kotlin.reflect.KClass

class ConsumerHandler(private val type: KClass<*>, private val callback: (Any?) -> Unit) : InvocationHandler {
    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? = when (method.name) {
        "accept" -> callback(type.java.cast(args!![0]))
        "equals" -> proxy === args!![0]
        "hashCode" -> System.identityHashCode(proxy)
        "toString" -> callback.toString()
        else -> throw UnsupportedOperationException(method.toString())
    }
}

class Subscription(@JvmField val method: Method, @JvmField val target: Any, @JvmField val proxy: Any)
