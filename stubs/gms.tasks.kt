// Working replacement for Play services' task API: a task completes once, and Tasks.await blocks until it does.
package com.google.android.gms.tasks

import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException

class Task<T> internal constructor() {
    private val done = CountDownLatch(1)

    @Volatile
    var result: T? = null
        private set

    @Volatile
    var exception: Exception? = null
        private set

    val isComplete get() = done.count == 0L

    @Synchronized
    internal fun complete(result: T?, exception: Exception?) {
        check(!isComplete) { "Task is already complete" }
        this.result = result
        this.exception = exception
        done.countDown()
    }

    internal fun await() = done.await()
}

class TaskCompletionSource<T> {
    val task = Task<T>()

    fun setResult(result: T?) = task.complete(result, null)

    fun setException(exception: Exception) = task.complete(null, exception)
}

object Tasks {
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> await(task: Task<T>): T {
        // Play services' Tasks.await throws IllegalStateException on the main thread; this stub
        // blocks on any thread.
        task.await()
        task.exception?.let { throw ExecutionException(it) }
        return task.result as T
    }
}
