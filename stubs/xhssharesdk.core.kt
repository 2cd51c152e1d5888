// Stand-in for the share SDK's activity: opens the share app and keeps the results and errors it is handed.
package com.xingin.xhssharesdk.core

import android.app.Activity
import android.content.Intent
import android.net.Uri

open class XhsShareActivity : Activity() {
    @JvmField
    var shareResult: I6.b_2? = null

    @JvmField
    var receiverRegistered = true

    @JvmField
    var sentError: List<Any?>? = null

    fun openXhs(action: String, uri: Uri) = startActivity(Intent(action, uri))

    fun handleShareResultFromXhs(result: I6.b_2) {
        shareResult = result
    }

    fun unregisterShareResultReceiver() {
        receiverRegistered = false
    }

    fun sendErrorAndFinish(errorCode: String?, status: Int, subCode: Int, message: String?, cause: Throwable?) {
        sentError = listOf(errorCode, status, subCode, message, cause)
        finish()
    }
}
