package app.dispatch

import android.util.Base64
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TaskRunnableTest {
    @Test
    fun quickLoginTokenReachesListenerWithEncodedResult() {
        var got: Pair<String, String>? = null
        val listener = object : QuickLoginTokenListener {
            override fun onGetTokenSuccess(token: String, result: String) { got = token to result }
        }
        TaskRunnable(listener, "tok", JSONObject().put("a", 1), 4).run()
        assertEquals("tok", got!!.first)
        assertEquals("{\"a\":1}", String(Base64.decode(got!!.second, Base64.DEFAULT)))
    }
}
