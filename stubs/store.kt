// Working replacement for the transport runtime's event store: events kept in memory per context, under one lock.
package store

import events.EventContext
import events.EventRecord

class EventDatabase {
    private val events = ArrayList<Pair<EventContext, EventRecord>>()

    fun runCritical(task: Runnable) = synchronized(events) { task.run() }

    fun persist(context: EventContext, record: EventRecord) {
        synchronized(events) { events += context to record }
    }

    fun loadBatch(context: EventContext) = synchronized(events) { events.filter { it.first == context }.map { it.second } }
}
