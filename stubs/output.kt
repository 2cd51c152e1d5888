// Working writer of the tracker's messages in protobuf wire format, through protobuf-javalite's CodedOutputStream:
// numbers as varints, strings, nested messages and map entries (key 1, value 2) as length-delimited fields.
package output

import com.google.protobuf.CodedOutputStream
import java.io.ByteArrayOutputStream
import wire.Message
import wire.StreamEncoder

class ProtoWriter(private val encoder: StreamEncoder) {
    fun write(message: Message) {
        writeFields(message, encoder.output)
        encoder.output.flush()
    }

    private fun writeFields(message: Message, out: CodedOutputStream) {
        for ((number, value) in message.fields) when (value) {
            is Int -> if (value != 0) out.writeInt32(number, value)
            is Long -> if (value != 0L) out.writeInt64(number, value)
            is String -> if (value.isNotEmpty()) out.writeString(number, value)
            is Message -> out.writeByteArray(number, bytes { writeFields(value, it) })
            is Map<*, *> -> for ((key, entry) in value) out.writeByteArray(number, bytes {
                it.writeString(1, key as String)
                it.writeString(2, entry as String)
            })
        }
    }

    private fun bytes(write: (CodedOutputStream) -> Unit): ByteArray {
        val stream = ByteArrayOutputStream()
        CodedOutputStream.newInstance(stream).also(write).flush()
        return stream.toByteArray()
    }
}
