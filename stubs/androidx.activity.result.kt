// Stand-in for AndroidX's activity result.
package androidx.activity.result

import android.content.Intent

class ActivityResult(@JvmField val resultCode: Int, @JvmField val data: Intent?)
