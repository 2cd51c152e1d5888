package app.dispatch

import common.ActivityCallback

// kind 6 hands the response body to the callback, kind 7 the failure.
class CallbackTask(val kind: Int, val callback: ActivityCallback, val value: Any?) : Runnable {
    override fun run() {
        if (kind == 6) callback.onSuccess(value as String?) else callback.onFailure(value as Exception?)
    }
}
