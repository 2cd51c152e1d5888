// Stand-in for the measurement service's parts that the deferred deep link touches: its log, storage flag, utilities
// and events, each keeping what it is handed.
package f3

import android.content.Context
import android.os.Bundle
import java.io.IOException

interface M0 {
    fun d(responseCode: Int, iOException: IOException?, body: ByteArray?)
}

class i0_2(@JvmField val a_3: Context) {
    @JvmField val f = ServiceLog()
    @JvmField val e = Storage()
    @JvmField val i = Utils(this)
    @JvmField val m = Events()

    companion object {
        @JvmStatic
        fun l(log: Any?) = checkNotNull(log)

        @JvmStatic
        fun j(part: Any?) = checkNotNull(part)
    }
}

class LogLevel {
    @JvmField
    val lines = ArrayList<List<Any?>>()

    fun a(message: String) {
        lines += listOf(message)
    }

    fun b(e: Throwable, message: String) {
        lines += listOf(message, e)
    }

    fun c(message: String, a: Any?, b: Any?) {
        lines += listOf(message, a, b)
    }

    fun d(a: Any?, b: Any?, c: Any?, message: String) {
        lines += listOf(message, a, b, c)
    }
}

class ServiceLog {
    @JvmField val f = LogLevel()
    @JvmField val i = LogLevel()
    @JvmField val m = LogLevel()
}

class Storage {
    @JvmField
    val t = Flag()
}

class Flag {
    @JvmField
    var value = false

    fun b(value: Boolean) {
        this.value = value
    }
}

class Utils(@JvmField val a_3: Any?)

class Events {
    @JvmField
    val logged = ArrayList<List<Any?>>()

    fun B(origin: String, name: String, params: Bundle) {
        logged += listOf(origin, name, params)
    }
}
