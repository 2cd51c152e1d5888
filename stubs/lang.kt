// Hand-on of Kotlin's pair and Unit.
package lang

typealias KeyValue = Pair<String, Any?>

object UnitValue {
    @JvmField
    val INSTANCE = Unit
}
