// Stand-in for the sqlite plugin's task interfaces.
package callbacks

import java.io.Serializable

interface BlockingTask {
    fun await()
}

interface TaskListener {
    fun onSuccess(p0: Serializable?)

    fun onError(p0: String?, p1: HashMap<*, *>?)
}
