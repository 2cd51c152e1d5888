// Stand-in for a task that a caller waits on: its condition and its error.
package task

import android.os.ConditionVariable

class PendingTask {
    @JvmField val condition = ConditionVariable()
    @JvmField var error: Exception? = null
}
