// Stand-in for a broadcast helper: sends a broadcast with options, and returns the options it is given.
package com.tencent.mm.opensdk.channel

import android.app.BroadcastOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle

object a_2 {
    @JvmStatic
    fun m(context: Context, intent: Intent, options: Bundle?) = context.sendBroadcast(intent, null, options)

    @JvmStatic
    fun f(options: BroadcastOptions) = options
}
