// Stand-in for Play billing's proxy activity, with the receiver of its result, and its billing result.
package com.android.billingclient.api

import android.app.Activity
import android.os.ResultReceiver

class ProxyBillingActivityV2 : Activity() {
    @JvmField
    var c: ResultReceiver? = null
}

class BillingResult(@JvmField val responseCode: Int)
