// Stand-in for Play billing's internal helpers: the billing result of an intent, and the warning log.
package com.google.android.gms.internal.play_billing

import android.content.Intent
import android.util.Log
import com.android.billingclient.api.BillingResult

object zze {
    // A missing intent is an error (6).
    @JvmStatic
    fun zzf(intent: Intent?, tag: String) = BillingResult(intent?.getIntExtra("RESPONSE_CODE", 0) ?: 6)

    @JvmStatic
    fun zzl(tag: String, message: String) {
        Log.w(tag, message)
    }
}
