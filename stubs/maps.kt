// Hand-on of the map helpers to android.util.ArrayMap and Kotlin's mapOf.
package maps

import lang.KeyValue

typealias CompactMap<K, V> = android.util.ArrayMap<K, V>

object MapFactory {
    @JvmStatic
    fun create(vararg pairs: KeyValue): Map<String, Any?> = mapOf(*pairs)
}
