// Stand-in for the transport runtime's persist step: stores the event for its context in the scheduler's store.
package tasks

import events.EventContext
import events.EventRecord
import scheduling.EventScheduler
import store.EventDatabase

class PersistTask(private val runner: EventScheduler, private val event: EventContext, private val record: EventRecord, val kind: Int) : Runnable {
    override fun run() = (runner.guard as EventDatabase).persist(event, record)
}
