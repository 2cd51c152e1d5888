// Stand-in for the share SDK's logger interface.
package com.xingin.xhssharesdk.log

interface IShareLogger {
    fun d(s: String?, s2: String?)

    fun e(s: String?, s2: String?, th: Throwable?)

    fun i(s: String?, s2: String?)

    fun v(s: String?, s2: String?)

    fun w(s: String?, s2: String?, th: Throwable?)
}
