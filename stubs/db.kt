// Working replacement for the tracker's event database: events kept in memory, one per event id.
package db

class StoredEvent(@JvmField val id: Long, @JvmField val eventId: String?, @JvmField val bytes: ByteArray, @JvmField val extra: String?)

class EventDao {
    private val events = LinkedHashMap<String?, StoredEvent>()

    // The new row's id, or -1 when an event with that id is already stored.
    @Synchronized
    fun insert(event: StoredEvent): Long {
        if (events.containsKey(event.eventId)) return -1L
        val id = events.size + 1L
        events[event.eventId] = StoredEvent(id, event.eventId, event.bytes, event.extra)
        return id
    }

    @Synchronized
    fun all() = events.values.toList()
}
