/*
 * Robolectric tests for MultiCallbackAdapter. Each test wraps one target in the adapter, usually
 * with 0 as the second argument, and calls one of the adapter's callback methods. It then checks
 * that the call reached the wrapped target with the expected arguments, results and side effects.
 * TypeOf captures a full generic type for the EnumMap case, and deepLink builds a new service for
 * each response it feeds in. Several tests first set global state, such as the share SDK's request
 * hook, security providers or package manager entries, and only then call the adapter.
 */
package app.plugin

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.os.IInterface
import android.os.Parcel
import android.os.ResultReceiver
import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.appcompat.widget.MenuHost
import androidx.appcompat.widget.Presenter
import androidx.appcompat.widget.Toolbar
import androidx.profileinstaller.ProfileInstallReceiver
import channel.MessageCodec
import com.android.billingclient.api.ProxyBillingActivityV2
import com.google.android.gms.common.internal.TelemetryData
import com.google.android.gms.tasks.TaskCompletionSource
import com.xingin.xhssharesdk.core.XhsShareActivity
import com.xingin.xhssharesdk.core.XhsShareSdk
import com.xingin.xhssharesdk.log.IShareLogger
import E6.ShareConfig
import i.I_2
import i.WindowCallback
import i.Wrapper
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.security.GeneralSecurityException
import java.security.Provider
import java.security.Security
import java.util.EnumMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowLog

/**
 * An anonymous subclass fixes T, so the generic superclass is TypeOf<T>. Its argument at index 0
 * is the full type, nested type arguments included.
 */
abstract class TypeOf<T> {
    val type: Type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
}

@RunWith(RobolectricTestRunner::class)
class MultiCallbackAdapterTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun shareLoggerForwardsEachLevelOnlyWhileEnabled() {
        val lines = ArrayList<String>()
        val logger = object : IShareLogger {
            override fun d(s: String?, s2: String?) { lines += "d $s2" }
            override fun e(s: String?, s2: String?, th: Throwable?) { lines += "e $s2" }
            override fun i(s: String?, s2: String?) { lines += "i $s2" }
            override fun v(s: String?, s2: String?) { lines += "v $s2" }
            override fun w(s: String?, s2: String?, th: Throwable?) { lines += "w $s2" }
        }
        val config = ShareConfig(true, logger)
        // Wrapped around the config, the adapter forwards each level to the config's logger only
        // while isEnableLog is true.
        val adapter = MultiCallbackAdapter(E6.f_2(config), 0)
        // The first round sends all five levels and then turns logging off, so the second round
        // adds nothing.
        repeat(2) {
            adapter.d("T", "1"); adapter.e("T", "2", null); adapter.i("T", "3"); adapter.v("T", "4"); adapter.w("T", "5", null)
            config.isEnableLog = false
        }
        assertEquals(listOf("d 1", "e 2", "i 3", "v 4", "w 5"), lines)
    }

    @Test
    fun shareResultWithExpectedIdIsHandledAndReceiverUnregistered() {
        val activity = Robolectric.buildActivity(XhsShareActivity::class.java).get()
        val adapter = MultiCallbackAdapter(activity)
        // Global hook that supplies the request id the activity expects, req-1.
        XhsShareSdk.a_3 = XhsShareSdk.Request { "req-1" }
        // A result for a different request is ignored, and the receiver stays registered.
        adapter.n(I6.b_2("other"))
        assertNull(activity.shareResult)
        assertTrue(activity.receiverRegistered)
        val result = I6.b_2("req-1")
        // The matching result is stored on the activity and its receiver is unregistered.
        adapter.n(result)
        assertSame(result, activity.shareResult)
        assertFalse(activity.receiverRegistered)
    }

    @Test
    fun mouseCursorCallFromDartReachesHandlerAndIsAnswered() {
        val messenger = Y6.i_2()
        // Creating the adapter on the messenger registers it on the flutter/mousecursor channel.
        val adapter = MultiCallbackAdapter(messenger)
        val replies = ArrayList<Any?>()
        // Sends a method-call list encoded with the codec and records each decoded reply.
        fun call(arguments: Any?) = messenger.g(
            "flutter/mousecursor", MessageCodec.encode(listOf("activateSystemCursor", arguments)),
        ) { replies += MessageCodec.decode(it) }

        call(hashMapOf("kind" to "click"))
        // While no target is set, the call gets no reply at all.
        assertTrue(replies.isEmpty())
        val kinds = ArrayList<String?>()
        adapter.target = object : CursorHandler {
            override fun activateSystemCursor(kind: String?) {
                check(kind != "bad") { "unknown cursor" }
                kinds += kind
            }
        }
        // The replies come back in this order. First, [true] for click. Second, an error whose
        // message is the handler's exception message prefixed with "Error when setting cursors: ".
        // Third, for arguments that are not a map, an "Unhandled error: " reply.
        call(hashMapOf("kind" to "click"))
        call(hashMapOf("kind" to "bad"))
        call("not a map")
        // The bad kind throws before it is added, so only click is recorded.
        assertEquals(listOf("click"), kinds)
        assertEquals(listOf(true), replies[0])
        assertEquals(listOf("error", "Error when setting cursors: unknown cursor", null), replies[1])
        assertTrue((replies[2] as List<*>)[1].toString().startsWith("Unhandled error: "))
    }

    @Test
    fun binaryMessengerCallsReachEngineMessenger() {
        val adapter = MultiCallbackAdapter(Y6.i_2(), 0)
        val got = ArrayList<Any?>()
        // b registers a handler that records each message and replies pong whenever a reply object
        // is given.
        adapter.b("ch") { buffer, reply -> got += MessageCodec.decode(buffer); reply?.reply(MessageCodec.encode("pong")) }
        var answer: Any? = null
        adapter.g("ch", MessageCodec.encode("ping")) { answer = MessageCodec.decode(it) }
        // g expects an answer, while j sends a one-way message, so the handler sees ping and then
        // fire.
        adapter.j("ch", MessageCodec.encode("fire"))
        assertEquals(listOf("ping", "fire"), got)
        assertEquals("pong", answer)
        // Registering a null handler on the channel removes the earlier one, so gone is never
        // delivered.
        adapter.k("ch", null, adapter.q(h7.m_2()))
        adapter.j("ch", MessageCodec.encode("gone"))
        assertEquals(2, got.size)
    }

    @Test
    fun deviceIdUsesLocalManagerOrReadsThroughProxy() {
        val adapter = MultiCallbackAdapter(h2.c_2(context), 0)
        val local = object : e2.c_2, IInterface {
            override fun asBinder() = Binder()
        }
        // A binder that carries a local interface under the manager descriptor returns that same
        // object.
        assertSame(local, adapter.a(Binder().apply { attachInterface(local, "com.coolpad.deviceidsupport.IDeviceIdManager") }))
        // A null binder gives null.
        assertNull(adapter.a(null))
        val remote = object : Binder() {
            // Remote stub that answers only transaction 2. It checks the descriptor, writes no
            // exception and replies with id-for- plus the string it was sent.
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                if (code != 2) return false
                data.enforceInterface("com.coolpad.deviceidsupport.IDeviceIdManager")
                reply!!.writeNoException()
                reply.writeString("id-for-" + data.readString())
                return true
            }
        }
        // Without a local interface, the adapter wraps the binder in an e2.a proxy.
        val proxy = adapter.a(remote)
        assertTrue(proxy is e2.a)
        // The proxy sends the app's package name, so the answer is id-for- plus that name. Calling
        // o with null gives null.
        assertEquals("id-for-" + context.packageName, adapter.o(proxy))
        assertNull(adapter.o(null))
    }

    @Test
    fun telemetryIsSentAsCallOneAndTaskCompletes() {
        var sent: Pair<Int, Int>? = null
        val binder = object : Binder() {
            // Records the transaction code and, after the AIDL non-null marker 1, the parcelable's
            // first int. A recorded -1 means the payload was null.
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                data.enforceInterface("com.google.android.gms.common.internal.service.IClientTelemetryService")
                sent = code to if (data.readInt() == 1) data.readInt() else -1
                return true
            }
        }
        val done = TaskCompletionSource<Any?>()
        // accept sends TelemetryData(7) as call 1 through the wrapped binder and then completes
        // the task.
        MultiCallbackAdapter(TelemetryData(7), 0).accept(N2.c_2(N2.a(binder)), done)
        assertEquals(1 to 7, sent)
        assertTrue(done.task.isComplete)
    }

    @Test
    fun profileInstallerCodesSetResultAndErrorsLogTheirCause() {
        val receiver = ProfileInstallReceiver()
        val adapter = MultiCallbackAdapter(receiver, 0)
        // c stores the code on the receiver; here the code is 1 and there is no cause.
        adapter.c(1, null)
        assertEquals(1, receiver.code)
        val cause = IOException("disk")
        // Code 7 with a cause also logs RESULT_IO_EXCEPTION at error level under the
        // ProfileInstaller tag, with the cause attached.
        adapter.c(7, cause)
        assertEquals(7, receiver.code)
        val log = ShadowLog.getLogsForTag("ProfileInstaller").last()
        assertEquals(Log.ERROR, log.type)
        assertEquals("RESULT_IO_EXCEPTION", log.msg)
        assertSame(cause, log.throwable)
    }

    @Test
    fun billingDialogResultReachesReceiverAndActivityFinishes() {
        val activity = Robolectric.buildActivity(ProxyBillingActivityV2::class.java).setup().get()
        val got = ArrayList<Pair<Int, String?>>()
        // Records each result code sent to the activity's receiver, together with the x extra.
        activity.c = object : ResultReceiver(null) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle?) { got += resultCode to resultData?.getString("x") }
        }
        val adapter = MultiCallbackAdapter(activity, 0)
        // RESULT_OK with RESPONSE_CODE 0 forwards 0 and the extras, finishes the activity and logs
        // nothing.
        adapter.f(ActivityResult(Activity.RESULT_OK, Intent().putExtra("RESPONSE_CODE", 0).putExtra("x", "y")))
        assertTrue(activity.isFinishing)
        assertTrue(ShadowLog.getLogsForTag("ProxyBillingActivityV2").isEmpty())
        // RESULT_CANCELED, which equals 0, with no data forwards 6 and no bundle. It also logs a
        // message quoting resultCode 0.
        adapter.f(ActivityResult(Activity.RESULT_CANCELED, null))
        assertEquals(listOf(0 to "y", 6 to null), got)
        assertTrue(ShadowLog.getLogsForTag("ProxyBillingActivityV2").single().msg.contains("resultCode 0"))
    }

    @Test
    fun loaderCallbacksReachMediaSource() {
        val source = f0.f_2()
        val adapter = MultiCallbackAdapter(source, 0)
        // The loadable's values 4 and 5000 come back in the recorded events and in the derived
        // numbers.
        val loadable = w0.r_2(4, 5000L)
        // v records a completed event with 300 and 4 and marks the source prepared. It also sets
        // Y_3 to 3800, which is 5000 minus the 1200 passed in.
        adapter.v(loadable, 1200L, 300L)
        assertEquals(listOf("completed", 300L, 4), source.q.events[0])
        assertEquals(3800L, source.Y_3)
        assertEquals(true, source.prepared)
        val error = IOException("read")
        // p returns w0.o_2.e and records an error event with 20, 4, the exception and true. It
        // also keeps the exception on the source.
        assertSame(w0.o_2.e, adapter.p(loadable, 0L, 20L, error, 1))
        assertEquals(listOf("error", 20L, 4, error, true), source.q.events[1])
        assertSame(error, source.error)
        // h records the cancel together with the loadable, 10 and 30.
        adapter.h(loadable, 10L, 30L, false)
        assertEquals(listOf(loadable, 10L, 30L), source.canceled)
    }

    @Test
    fun menusOfActionBarAndToolbar() {
        val menu = m.n_2()
        val toolbar = Toolbar(MenuHost(), null)
        val window = WindowCallback(true)
        // Kind 16 wraps the action-bar pair of a toolbar and a window callback.
        val bar = MultiCallbackAdapter(I_2(Wrapper(toolbar), window), 16)
        // The first of the three m calls prepares the menu. The second, with a presenter reporting
        // true, opens and closes it. The third, with prepare false, still logs prepare 0.
        bar.m(menu)
        toolbar.a_3.t = Presenter(true)
        bar.m(menu)
        toolbar.a_3.t = null
        window.prepare = false
        bar.m(menu)
        assertEquals(listOf("prepare 0", "opened 108", "closed 108", "prepare 0"), window.events)
        // e on this adapter answers false.
        assertFalse(bar.e(menu, RoboMenuItem()))

        val inner = ArrayList<m.n_2>()
        val host = MenuHost()
        // A toolbar with its own menu callback, which records each menu and accepts every item.
        val own = Toolbar(host, object : m.l_2 {
            override fun m(menu: m.n_2) { inner += menu }
            override fun e(menu: m.n_2, menuItem: android.view.MenuItem) = true
        })
        val adapter = MultiCallbackAdapter(own, 0)
        adapter.m(menu)
        own.a_3.t = Presenter(true)
        // Both m calls reach the callback, while the host prepares the menu only once.
        adapter.m(menu)
        assertEquals(listOf(menu), host.prepared)
        assertEquals(listOf(menu, menu), inner)
        // e answers with the callback's true.
        assertTrue(adapter.e(menu, RoboMenuItem()))
    }

    @Test
    fun permissionResultsReachCallback() {
        val got = ArrayList<Pair<Boolean, List<String>>>()
        // Permission results go to a lambda that takes a granted flag and the list of names.
        val adapter = MultiCallbackAdapter({ granted: Boolean, list: List<String> -> got += granted to list }, 0)
        // onGranted turns its array into a list and passes it with true. onDenied and onAskAgain
        // pass their list with false.
        adapter.onGranted(arrayOf("camera"))
        adapter.onDenied(listOf("mic"))
        adapter.onAskAgain(listOf("gps"))
        assertEquals(listOf(true to listOf("camera"), false to listOf("mic"), false to listOf("gps")), got)
    }

    @Test
    fun sensitiveContentChannelCalls() {
        var sensitivity = 1
        val handler = object : SensitiveContentHandler {
            override fun getContentSensitivity() = sensitivity
            override fun setContentSensitivity(contentSensitivity: Int) { sensitivity = contentSensitivity }
        }
        val results = ArrayList<Any?>()
        val result = object : h7.q {
            override fun success(result: Any?) { results += result }
            override fun error(code: String, message: String?, details: Any?) { results += "$code: $message" }
            override fun notImplemented() { results += "notImplemented" }
        }
        // The handler, wrapped by E6.d_2, answers SensitiveContent method calls through result.
        val adapter = MultiCallbackAdapter(E6.d_2(handler), 0)
        fun call(method: String, arguments: Any? = null) = adapter.onMethodCall(h7.o_2("SensitiveContent.$method", arguments), result)
        // get answers 1. set with 2 stores 2 and answers success with null.
        call("getContentSensitivity")
        call("setContentSensitivity", 2)
        assertEquals(2, sensitivity)
        sensitivity = 9
        // A stored 9 is reported as 3. set with 5 fails with an error naming index 5 and leaves 9
        // in place.
        call("getContentSensitivity")
        call("setContentSensitivity", 5)
        // isSupported answers true, and an unknown method answers notImplemented.
        call("isSupported")
        call("other")
        // With a null handler, isSupported produces no answer at all, so results keeps six
        // entries.
        MultiCallbackAdapter(E6.d_2(null), 0).onMethodCall(h7.o_2("SensitiveContent.isSupported", null), result)
        assertEquals(listOf(1, null, 3, "error: contentSensitivityIndex 5 not known to the SensitiveContentChannel.", true, "notImplemented"), results)
        assertEquals(9, sensitivity)
    }

    @Test
    fun pushJobIsScheduledByConfig() {
        val jobs = ArrayList<String>()
        var last: ExtraPrefsJob? = null
        val scheduler = object : PushJobScheduler {
            override fun schedulePeriodic(job: ExtraPrefsJob, intervalSeconds: Int, delaySeconds: Int) { last = job; jobs += "every $intervalSeconds" }
            override fun schedule(job: ExtraPrefsJob, delaySeconds: Int) { jobs += "once" }
        }
        val adapter = MultiCallbackAdapter(context, 0)
        // Settings object with default items; the test changes entries 1 and 2.
        val config = com.xiaomi.push.service.I_2(0)
        // With the defaults, the job is scheduled to repeat every 86400 seconds, which is one day.
        adapter.scheduleJob(config, scheduler, true)
        // Setting entry 2 to 30 leads to a repeating job every 60 seconds.
        config.items[2] = 30
        adapter.scheduleJob(config, scheduler, true)
        // The last two calls add one one-shot schedule between them. One call passes false, and
        // the other comes after entry 1 turns false.
        adapter.scheduleJob(config, scheduler, false)
        config.items[1] = false
        adapter.scheduleJob(config, scheduler, true)
        assertEquals(listOf("every 86400", "every 60", "once"), jobs)
        // The repeating job carries the context, settings bound to that context and the extra
        // preferences file.
        assertSame(context, last!!.context)
        assertSame(context, last!!.settings!!.a_3)
        assertSame(context.getSharedPreferences("mipush_extra", 0), last!!.preferences)
    }

    @Test
    fun enumMapConstructorNeedsEnumClassArgument() {
        // A fully parameterized EnumMap type lets s build a working map keyed by Thread.State.
        val map = MultiCallbackAdapter(object : TypeOf<EnumMap<Thread.State, String>>() {}.type, 0).s() as EnumMap<Thread.State, String>
        map[Thread.State.NEW] = "new"
        assertEquals(1, map.size)
        // The raw class and a wildcard key both throw o4.n_2, because neither gives a concrete
        // enum key type.
        assertThrows(o4.n_2::class.java) { MultiCallbackAdapter(EnumMap::class.java, 0).s() }
        assertThrows(o4.n_2::class.java) { MultiCallbackAdapter(object : TypeOf<EnumMap<*, String>>() {}.type, 0).s() }
    }

    /**
     * Builds a new service, feeds it a status code, an optional exception and the body bytes
     * through d, and returns the service for inspection. A null body is passed as null bytes.
     */
    private fun deepLink(code: Int, body: String?, exception: IOException? = null) =
        f3.i0_2(context).also { MultiCallbackAdapter(it, 0).d(code, exception, body?.toByteArray()) }

    @Test
    fun deferredDeepLinkIsSavedAndBroadcastOrStops() {
        val link = "myapp://promo"
        // Resolving the link's VIEW intent to an activity in this package lets the link pass
        // validation.
        shadowOf(context.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse(link)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = context.packageName; name = "Main" } },
        )
        // A 200 response with a valid link sets the success flag, logs one _cmp event from origin
        // auto and saves the link.
        val service = deepLink(200, """{"deeplink":"$link","gclid":"g1","gad_source":"2","timestamp":1.5}""")
        assertTrue(service.e.t.value)
        val (origin, name, params) = service.m.logged.single()
        assertEquals("auto" to "_cmp", origin to name)
        params as Bundle
        // gclid and gad_source are copied from the response. _cis is always set to ddp, and gbraid
        // stays unset because the response has none.
        assertEquals(listOf("g1", "2", "ddp", null), listOf("gclid", "gad_source", "_cis", "gbraid").map { params.getString(it) })
        val prefs = context.getSharedPreferences("google.analytics.deferred.deeplink.prefs", 0)
        assertEquals(link, prefs.getString("deeplink", null))
        // The timestamp is saved as the raw bits of the double, so 1.5 comes back through
        // Double.fromBits.
        assertEquals(1.5, Double.fromBits(prefs.getLong("timestamp", 0L)), 0.0)
        assertEquals("android.google.analytics.action.DEEPLINK_ACTION", shadowOf(context).broadcastIntents.last().action)

        // Each of these stops after logging one message: a 204 with an empty body, an empty link,
        // and a body that cannot be parsed.
        assertEquals("Deferred Deep Link response empty.", deepLink(204, "").f.m.lines.single()[0])
        assertEquals("Deferred Deep Link is empty.", deepLink(200, """{"deeplink":""}""").f.m.lines.single()[0])
        assertEquals("Failed to parse the Deferred Deep Link response. exception", deepLink(304, "{").f.f.lines.single()[0])
        // A link that no app can resolve fails validation.
        assertTrue(deepLink(200, """{"deeplink":"other://x"}""").f.i.lines.single()[0].toString().contains("validation failed"))
        // A 500 status and an IOException both leave the flag false and log a Network Request
        // message.
        for (failed in listOf(deepLink(500, "{}"), deepLink(200, "{}", IOException("reset")))) {
            assertFalse(failed.e.t.value)
            assertTrue(failed.f.i.lines.single()[0].toString().startsWith("Network Request"))
        }
        // Only the first, successful response sent a broadcast.
        assertEquals(1, shadowOf(context).broadcastIntents.size)
    }

    @Test
    fun cryptoEngineTakesFirstWorkingProvider() {
        for (name in listOf("AndroidOpenSSL", "Conscrypt")) {
            // Adds an empty provider under each name that is not installed yet, so both names
            // exist for the engine to try.
            if (Security.getProvider(name) == null) Security.addProvider(object : Provider(name, "1", "test") {})
        }
        // The factory succeeds only for the Conscrypt provider, so i returns the first result that
        // does not throw.
        val picky = MultiCallbackAdapter(H3.k_2 { name, provider ->
            check(provider.name == "Conscrypt") { "no $name in ${provider.name}" }
            "$name@${provider.name}"
        }, 0)
        assertEquals("AES@Conscrypt", picky.i("AES"))
        // A factory that always throws makes i fail with a GeneralSecurityException whose message
        // is No good Provider found. Its cause is one of the provider failures.
        val none = MultiCallbackAdapter(H3.k_2 { name, provider -> error("no $name in ${provider.name}") }, 0)
        val error = assertThrows(GeneralSecurityException::class.java) { none.i("AES") }
        assertEquals("No good Provider found.", error.message)
        assertTrue(error.cause!!.message!!.startsWith("no AES in "))
    }
}
