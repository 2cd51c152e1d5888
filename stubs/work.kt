// Stand-in for the tracker's upload task for one event.
package work

import db.StoredEvent
import tracking.UploadScheduler

class EventTask(val kind: Int, private val worker: UploadScheduler, private val event: StoredEvent) : Runnable {
    override fun run() = worker.upload(event)
}
