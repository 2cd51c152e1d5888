// Stand-in for the share SDK's network callback, Firebase Auth's user lookup and the tracker's event store.
package common

import auth.AuthAppArgs
import com.google.firebase.auth.FirebaseAuth
import com.xingin.xhssharesdk.core.XhsShareActivity
import db.EventDao
import firebase.AppHandle
import java.lang.ref.WeakReference
import tracking.TrackerTag

class ActivityCallback(@JvmField val activityRef: WeakReference<XhsShareActivity>) {
    @JvmField
    var response: String? = null

    @JvmField
    var failure: Exception? = null

    fun onSuccess(response: String?) {
        this.response = response
    }

    fun onFailure(failure: Exception?) {
        this.failure = failure
    }
}

object AuthUsers {
    @JvmStatic
    fun currentUser(args: AuthAppArgs) = FirebaseAuth.getInstance(AppHandle.getInstance(args.appName)).currentUser
}

class EventStore(@JvmField val dao: EventDao, @JvmField val tag: TrackerTag?)
