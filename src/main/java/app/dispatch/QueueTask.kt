package app.dispatch

import tracking.UploadScheduler

// kind 22 asks the worker to upload what the event store holds.
class QueueTask(val worker: UploadScheduler, val kind: Int) : Runnable {
    override fun run() = worker.uploadStored()
}
