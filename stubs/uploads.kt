// Stand-in for the transport runtime's HTTP backend, which adds the device's metadata to an event.
package uploads

import android.os.Build
import backends.Backend
import events.EventRecord

class HttpBackend : Backend {
    fun decorate(record: EventRecord) = EventRecord(
        record.transportName,
        record.payload,
        record.metadata + mapOf("sdk-version" to Build.VERSION.SDK_INT.toString(), "model" to Build.MODEL, "manufacturer" to Build.MANUFACTURER),
    )
}
