// Stand-in for the push SDK's config (items by number) and task queue; as the AGC flexible reader it cannot decrypt
// and answers the default.
package com.xiaomi.push.service

import android.content.Context
import decrypt.Decryptor

interface r0_2

class I_2(val kind: Int) : Decryptor {
    @JvmField var a_3: Context? = null
    @JvmField var b: String? = null

    @JvmField
    val items = HashMap<Int, Any>()

    fun z(item: Int, default: Boolean) = items[item] as Boolean? ?: default

    fun v(item: Int, default: Int) = items[item] as Int? ?: default

    override fun decrypt(key: String?, default: String?) = default

    companion object {
        @JvmStatic
        fun w(context: Context) = I_2(0).apply { a_3 = context }
    }
}
