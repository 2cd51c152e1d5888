// Stand-in for the sqlite plugin's task interfaces.
package callbacks

import java.io.Serializable

interface BlockingTask {
    fun await()
}

interface TaskListener {
    fun onSuccess(result: Serializable?)

    fun onError(message: String?, details: HashMap<*, *>?)
}
