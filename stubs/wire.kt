// Working replacement for protobuf-lite's message base: fields by number, builders that copy on write, map fields,
// enum names, and the stream the writer encodes into.
package wire

import com.google.protobuf.CodedOutputStream
import java.io.OutputStream
import java.util.TreeMap
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class Message {
    @JvmField
    val fields = TreeMap<Int, Any?>()

    protected fun <T> field(number: Int, default: T) = object : ReadWriteProperty<Message, T> {
        @Suppress("UNCHECKED_CAST")
        override fun getValue(thisRef: Message, property: KProperty<*>) = (if (fields.containsKey(number)) fields[number] else default) as T

        override fun setValue(thisRef: Message, property: KProperty<*>, value: T) {
            fields[number] = value
        }
    }

    abstract fun createBuilder(): MessageBuilder

    fun copy(): Message = javaClass.getDeclaredConstructor().newInstance().also { it.fields.putAll(fields) }
}

open class MessageBuilder(@JvmField var instance: Message) {
    private var built = false

    fun copyOnWrite() {
        if (built) {
            instance = instance.copy()
            built = false
        }
    }

    /**
     * Unlike protobuf-lite, build checks no required fields here and so never throws.
     */
    fun build(): Message {
        built = true
        return instance
    }
}

class ProtoMap(map: Map<String, String> = emptyMap()) : LinkedHashMap<String, String>(map) {
    /**
     * Clearing this flag blocks no writes here, unlike protobuf-lite's map field, which throws on
     * any change once it is immutable.
     */
    @JvmField
    var mutable = true
}

object ProtoNames {
    @JvmField
    val names = HashMap<Int, String>()

    @JvmStatic
    fun nameOf(value: Int) = names[value] ?: value.toString()
}

class StreamEncoder(out: OutputStream) {
    @JvmField
    val output: CodedOutputStream = CodedOutputStream.newInstance(out)
}
