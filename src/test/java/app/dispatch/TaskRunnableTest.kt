/*
 * Robolectric tests that drive TaskRunnable one kind at a time. Each test builds the real
 * receivers, builds a TaskRunnable with the kind number that chooses its behavior, calls run() on
 * the test thread and checks what changed on those receivers. The two WebView tests share the
 * messenger, client and view fields. In them, dartSide registers a capturing handler before the
 * client method fires, and answer sends a reply back and reads the Result that passes through
 * DecodingReply, ReplyHandler and ResultListener. Where work is posted to the main looper or an
 * executor, the test checks it only after idling the looper or waiting for the executor.
 */
package app.dispatch

import analytics.Analytics
import analytics.AnalyticsClient
import analytics.AnalyticsPlugin
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.view.View
import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.fragment.app.A0_2
import androidx.fragment.app.Effects
import androidx.fragment.app.Manager
import androidx.fragment.app.o0_2
import auth.AuthAppArgs
import auth.AuthReply
import backends.BackendRegistry
import bridge.ClientApi
import bridge.DecodingReply
import bridge.FlutterError
import bridge.IntentHandlerService
import bridge.ProxyRegistrar
import channel.MessageCodec
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.common.collect.ImmutableList
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.internal.zzaf
import com.google.protobuf.CodedInputStream
import com.google.protobuf.WireFormat
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener
import com.sun.net.httpserver.HttpServer
import com.xingin.xhssharesdk.core.XhsShareActivity
import common.ActivityCallback
import common.EventStore
import db.EventDao
import emoji.BackgroundLoader
import events.EventContext
import events.EventRecord
import firebase.AppHandle
import firebase.AppOptions
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.InetSocketAddress
import java.security.Principal
import java.security.PrivateKey
import java.security.cert.X509Certificate
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import list.Controller
import list.ItemBinder
import list.ItemState
import list.ListItem
import list.Ref
import media.Collector
import media.PlayerImpl
import media.QueueUpdater
import org.json.JSONObject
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
import scheduling.EventScheduler
import sharing.ShareSession
import source.PeriodId
import store.EventDatabase
import support.ErrorCallback
import timing.ScheduleToken
import tracking.EventInfo
import tracking.ImeiInfo
import tracking.MacInfo
import tracking.SharedHolder
import tracking.TrackEvent
import tracking.TrackerTag
import tracking.UploadScheduler
import tracking.UserInfo
import uploads.HttpBackend

/**
 * Robolectric supplies the application, main looper, package manager and activity shadows that the
 * assertions read. JUnit creates a new instance for each test, so received and reply start null
 * every time.
 */
@RunWith(RobolectricTestRunner::class)
class TaskRunnableTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The ClientApi and the dartSide handlers share this messenger, so anything the client sends
     * reaches the handler registered here within the same call.
     */
    private val messenger = Y6.i_2()
    private val client = WebViewClientImpl(ClientApi(ProxyRegistrar(messenger)))
    private val view = WebView(context)
    private var received: List<*>? = null
    private var reply: h7.e_2? = null

    /**
     * Registers a handler for one WebViewClient pigeon channel that decodes the argument list into
     * received and keeps the reply object. It must run before the client method, otherwise nothing
     * is captured.
     */
    private fun dartSide(method: String) = messenger.k(
        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.$method",
        { buffer, r -> received = MessageCodec.decode(buffer) as List<*>; reply = r }, null,
    )

    /**
     * Sends value back through the captured reply, with null meaning no message at all. It then
     * walks DecodingReply, ReplyHandler and ResultListener to fetch the stored Result. The !!
     * fails the test if the reply did not reach the listener synchronously.
     */
    private fun answer(value: List<Any?>?): Result<Unit> {
        reply!!.reply(value?.let { MessageCodec.encode(it) })
        return (((reply as DecodingReply).target as ReplyHandler).callback as ResultListener).result!!
    }

    @Test
    fun clientCertRequestReachesDartInOrderAndErrorReplyReachesListener() {
        // Fixed stub whose proceed, ignore and cancel do nothing, so the test observes only how
        // the object itself is forwarded.
        val request = object : ClientCertRequest() {
            override fun getKeyTypes() = arrayOf("RSA")
            override fun getPrincipals() = arrayOf<Principal>()
            override fun getHost() = "example.org"
            override fun getPort() = 443
            override fun proceed(privateKey: PrivateKey?, chain: Array<out X509Certificate>?) {}
            override fun ignore() {}
            override fun cancel() {}
        }
        dartSide("onReceivedClientCertRequest")
        client.onReceivedClientCertRequest(view, request)
        // Kind 0 sends the client, the view and the request as elements 0, 1 and 2, compared here
        // by identity.
        assertSame(client, received!![0])
        assertSame(view, received!![1])
        assertSame(request, received!![2])
        // A three-element reply is longer than 1, so ReplyHandler builds the FlutterError from
        // elements 0, 1 and 2. Here that gives code denied, message no certificate and details d.
        val error = answer(listOf("denied", "no certificate", "d")).exceptionOrNull() as FlutterError
        assertEquals("denied", error.code)
        assertEquals("no certificate", error.message)
    }

    @Test
    fun requestLoadingReachesDartAndSuccessOrNoReplyReachesListener() {
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://example.org")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        dartSide("requestLoading")
        // The client returns false even before Dart has answered, leaving the load to the WebView.
        assertFalse(client.shouldOverrideUrlLoading(view, request))
        assertEquals(listOf(client, view, request), received)
        // An empty list is not longer than 1, so ReplyHandler reports success.
        assertTrue(answer(emptyList()).isSuccess)
        // Replying a second time through the same reply overwrites the listener's result. Null is
        // not a List, so the failure is a channel-error. It names the requestLoading channel
        // because only kind 6 maps to the certificate channel.
        val error = answer(null).exceptionOrNull() as FlutterError
        assertEquals("channel-error", error.code)
        assertTrue(error.message!!.endsWith("WebViewClient.requestLoading'."))
    }

    @Test
    fun shareActivityOpensShareAppUnlessCollected() {
        // The activity is built without lifecycle setup; the test reads only its shadow's queue of
        // started activities.
        val activity = Robolectric.buildActivity(XhsShareActivity::class.java).get()
        val uri = Uri.parse("xhsdiscover://share")
        // Kind 2 starts a VIEW intent for the uri from the activity held in the callback's weak
        // reference.
        TaskRunnable(ShareSession(ActivityCallback(WeakReference(activity))), Intent.ACTION_VIEW, uri, 2).run()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(uri, started.data)
        // When the weak reference is empty, no activity is started, not even through the
        // application context.
        TaskRunnable(ShareSession(ActivityCallback(WeakReference<XhsShareActivity>(null))), Intent.ACTION_VIEW, uri, 2).run()
        assertNull(shadowOf(context).nextStartedActivity)
    }

    /**
     * One worker thread, a one-second keep-alive and an unbounded queue. The emoji test reads
     * isShutdown, awaitTermination and completedTaskCount to see what the loader did with the
     * executor.
     */
    private fun executor() = ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, LinkedBlockingQueue())

    @Test
    fun emojiLoadFailsWithoutProviderAndRunsOnExecutorWithOne() {
        val failing = ErrorCallback()
        val unused = executor()
        // With no font provider installed, kind 3 reports a RuntimeException to the callback and
        // leaves the executor shut down.
        TaskRunnable(BackgroundLoader(context), failing, unused, 3).run()
        assertTrue(failing.failure is RuntimeException)
        assertTrue(unused.isShutdown)

        val component = ComponentName("fonts.app", "fonts.app.Provider")
        val pm = shadowOf(context.packageManager)
        // Registering a provider with an intent filter for the LOAD_EMOJI_FONT action lets the
        // lookup find it.
        pm.addProviderIfNotPresent(component)
        pm.addIntentFilterForProvider(component, IntentFilter("androidx.content.action.LOAD_EMOJI_FONT"))
        val loading = ErrorCallback()
        val background = executor()
        TaskRunnable(BackgroundLoader(context), loading, background, 3).run()
        // awaitTermination returns true only once the executor has been shut down and has drained.
        // The count then shows that exactly one task ran on it.
        assertTrue(background.awaitTermination(5, TimeUnit.SECONDS))
        assertEquals(1L, background.completedTaskCount)
        assertNull(loading.failure)
        // The loaded value is the resolved ProviderInfo, whose name is the provider component's
        // class.
        assertEquals("fonts.app.Provider", (loading.loaded as android.content.pm.ProviderInfo).name)
    }

    @Test
    fun quickLoginTokenReachesListenerWithEncodedResult() {
        var got: Pair<String, String>? = null
        val listener = object : QuickLoginTokenListener {
            override fun onGetTokenSuccess(token: String, result: String) { got = token to result }
        }
        // Kind 4 passes the token through unchanged and Base64-encodes the JSON text of the
        // result. Decoding with DEFAULT gives back the object's text, {"a":1}.
        TaskRunnable(listener, "tok", JSONObject().put("a", 1), 4).run()
        assertEquals("tok", got!!.first)
        assertEquals("{\"a\":1}", String(Base64.decode(got!!.second, Base64.DEFAULT)))
    }

    @Test
    fun maskedNumberOrFixedTextReachesListener() {
        val got = ArrayList<String>()
        val listener = object : QuickLoginPreMobileListener {
            override fun onGetMobileNumberSuccess(token: String, mobileNumber: String) { got += mobileNumber }
        }
        // Kind 5 passes a non-empty number to the listener unchanged and replaces an empty one
        // with the fixed fallback text, so these two runs give two entries.
        TaskRunnable(listener, "t", "138****0000", 5).run()
        TaskRunnable(listener, "t", "", 5).run()
        // A null listener makes the run do nothing instead of crashing, so nothing is added to
        // got.
        TaskRunnable(null, "t", "1", 5).run()
        assertEquals(listOf("138****0000", "联通无法直接获取掩码"), got)
    }

    @Test
    fun sharePostDeliversResponseOnMainLooperAndRefusalAsFailure() {
        // Port 0 lets the system pick a free port. The handler echoes the request body after the
        // prefix "got ".
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/share") { exchange ->
            val body = exchange.requestBody.readBytes()
            // A length of 0 makes the JDK server send a chunked body of any length.
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use { it.write("got ".toByteArray() + body) }
        }
        server.start()
        val url = "http://127.0.0.1:${server.address.port}/share"
        val callback = ActivityCallback(WeakReference(null))
        // The server is stopped in finally as soon as run returns, yet the response still arrives.
        // So kind 6 completes the HTTP exchange inside run and only posts the result.
        try {
            TaskRunnable(url, PostRequest(JSONObject().put("k", "v")), callback, 6).run()
        } finally {
            server.stop(0)
        }
        // Nothing reaches the callback until the main looper runs the posted delivery.
        assertNull(callback.response)
        shadowOf(Looper.getMainLooper()).idle()
        // The body sent was the JSON text {"k":"v"}, so the echo is "got " followed by it.
        assertEquals("got {\"k\":\"v\"}", callback.response)

        val refused = ActivityCallback(WeakReference(null))
        // The server is already stopped, so the connection fails. After idling, the IOException
        // arrives as a failure and response stays null.
        TaskRunnable(url, PostRequest(JSONObject()), refused, 6).run()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(refused.failure is IOException)
        assertNull(refused.response)
    }

    @Test
    fun fragmentTransitionsEndViewTransitionAndPassArguments() {
        var ended: View? = null
        val container = object : FrameLayout(context) {
            // Records which view has its transition ended, then calls the real FrameLayout method.
            override fun endViewTransition(view: View) { ended = view; super.endViewTransition(view) }
        }
        val child = View(context)
        val manager = Manager()
        val operation = androidx.fragment.app.d_2(Effects(manager))
        // Kind 7 ends the child's view transition on the container and hands the operation to the
        // manager reached through its Effects.
        TaskRunnable(container, child, operation, 7).run()
        assertSame(child, ended)
        assertSame(operation, manager.told)

        // For kind 8 the expected list is the two A0_2 names, then the two values given to m_2,
        // then false.
        TaskRunnable(A0_2("top"), A0_2("current"), androidx.fragment.app.m_2(7, "names"), 8).run()
        assertEquals(listOf("top", "current", 7, "names", false), o0_2.last)
    }

    @Test
    fun queueUpdateFillsTrackerAndEmptyListKeepsPlayingAndReading() {
        val first = PeriodId(0)
        val second = PeriodId(1)
        // A separate PeriodId(1) object, because the later checks use assertSame and tell it apart
        // from second by identity.
        val reading = PeriodId(1)
        val tracker = SharedHolder()
        val updater = QueueUpdater(Collector(PlayerImpl(1, "timeline"), tracker))
        // Kind 9 with ids first and second gives the following results. third gets the whole list,
        // sixth the first id, fifth the last id and seventh the reading id. fourth maps the ids to
        // the player's timeline.
        TaskRunnable(updater, ImmutableList.builder<PeriodId>().add(first, second), reading, 9).run()
        assertEquals(listOf(first, second), tracker.third)
        assertSame(first, tracker.sixth)
        assertSame(reading, tracker.seventh)
        assertSame(second, tracker.fifth)
        assertEquals(mapOf(second to "timeline", first to "timeline", reading to "timeline"), tracker.fourth)

        // An empty builder empties third but keeps fifth, sixth and seventh from the earlier run.
        // PeriodId(5) is not stored as the reading id.
        TaskRunnable(updater, ImmutableList.builder<PeriodId>(), PeriodId(5), 9).run()
        assertEquals(emptyList<Any>(), tracker.third)
        assertSame(first, tracker.sixth)
        assertSame(reading, tracker.seventh)
        assertSame(second, tracker.fifth)
    }

    @Test
    fun intentIsHandledAndTaskCompletesEvenWhenHandlingThrows() {
        val service = IntentHandlerService()
        val intent = Intent("com.google.firebase.MESSAGING_EVENT")
        val done = TaskCompletionSource<Any?>()
        // Kind 10 passes the intent to the service and then completes the task.
        TaskRunnable(service, intent, done, 10).run()
        assertSame(intent, service.handled)
        assertTrue(done.task.isComplete)

        val failing = object : IntentHandlerService() {
            override fun handleIntent(intent: Intent) = throw IllegalStateException("bad intent")
        }
        val alsoDone = TaskCompletionSource<Any?>()
        // An exception from handleIntent escapes from run, yet the task is still completed.
        assertThrows(IllegalStateException::class.java) { TaskRunnable(failing, intent, alsoDone, 10).run() }
        assertTrue(alsoDone.task.isComplete)
    }

    @Test
    fun analyticsValueIsSetOrTaskFails() {
        val client = AnalyticsClient()
        val done = TaskCompletionSource<Any?>()
        // Kind 11 sets the value on the client and completes the task without an exception.
        TaskRunnable(AnalyticsPlugin(Analytics(client)), "user-1", done, 11).run()
        assertEquals("user-1", client.value)
        assertTrue(done.task.isComplete)
        assertNull(done.task.exception)

        val failing = object : AnalyticsClient() {
            override fun zzo(value: String?) = throw IllegalArgumentException("too long")
        }
        val failed = TaskCompletionSource<Any?>()
        // Here the client's exception is caught and becomes the task's failure instead of escaping
        // from run.
        TaskRunnable(AnalyticsPlugin(Analytics(failing)), "x", failed, 11).run()
        assertTrue(failed.task.exception is IllegalArgumentException)
    }

    @Test
    fun idTokenNeedsUserAndFlag() {
        // Kind 12 finds the auth instance through the app name carried in AuthAppArgs.
        val app = AppHandle("auth-app", AppOptions("key", "1:app", "proj"))
        val replies = ArrayList<Any?>()
        val callback = object : AuthReply {
            override fun success(result: Map<String, Any?>) { replies += result }
            override fun error(error: Throwable) { replies += error }
        }
        // With no signed-in user, kind 12 calls error with an IllegalStateException even though
        // the flag is true.
        TaskRunnable(AuthAppArgs(app.name), callback, true, 12).run()
        assertEquals("No user currently signed in.", (replies.removeAt(0) as IllegalStateException).message)

        // Sets the signed-in user, carrying id-token, on this app's auth instance.
        FirebaseAuth.getInstance(app).currentUser = zzaf(app.name, "id-token")
        // With the flag false, the answer is a success map holding the user's token.
        TaskRunnable(AuthAppArgs(app.name), callback, false, 12).run()
        assertEquals(mapOf("token" to "id-token"), replies.removeAt(0))
        // A null flag fails with a NullPointerException, which goes to error instead of being
        // thrown.
        TaskRunnable(AuthAppArgs(app.name), callback, null, 12).run()
        assertTrue(replies.removeAt(0) is NullPointerException)
    }

    @Test
    fun listItemTextIsSetSnapshotCachedAndRefreshed() {
        val controller = Controller()
        val state = ItemState(controller)
        val binder = ItemBinder(Ref(state))
        // Kind 13 does four things: it sets the text on the state, caches the snapshot at position
        // 3, marks the controller dirty and refreshes it once.
        TaskRunnable(binder, "hello", ListItem("snap", 3), 13).run()
        assertEquals("hello", state.text)
        assertEquals("snap", controller.registry.cache.itemsByPosition[3])
        assertTrue(controller.dirty)
        assertEquals(1, controller.refreshes)

        val plain = Controller()
        // A null snapshot caches nothing and leaves dirty false, but the refresh still happens
        // once.
        TaskRunnable(ItemBinder(Ref(ItemState(plain))), "x", ListItem(null, 0), 13).run()
        assertTrue(plain.registry.cache.itemsByPosition.isEmpty())
        assertFalse(plain.dirty)
        assertEquals(1, plain.refreshes)
    }

    @Test
    fun firebaseAppMessageOrFailureForDeletedApp() {
        val app = AppHandle("core-app", AppOptions("key", "1:core", "proj"))
        app.dataCollectionEnabled = false
        // Each registered plugin producer receives the app, and its output is stored in the
        // message constants under the plugin's key.
        FlutterFirebasePluginRegistry.plugins["auth"] = { mapOf("app" to it.name) }
        val done = TaskCompletionSource<Any?>()
        // Kind 14, with a null first argument, completes the task with an init message for the
        // app.
        TaskRunnable(null, app, done, 14).run()
        val message = done.task.result as core.AppInitMessage
        assertEquals("core-app", message.name)
        // The options map carries the three AppOptions values under apiKey, appId and projectId.
        assertEquals(mapOf("apiKey" to "key", "appId" to "1:core", "projectId" to "proj"), message.options)
        assertEquals(false, message.dataCollectionEnabled)
        assertEquals(mapOf("auth" to mapOf("app" to "core-app")), message.pluginConstants)

        // A deleted app fails the task with an IllegalStateException instead of producing a
        // message.
        app.deleted = true
        val failed = TaskCompletionSource<Any?>()
        TaskRunnable(null, app, failed, 14).run()
        assertTrue(failed.task.exception is IllegalStateException)
    }

    @Test
    fun messagingAutoInitIsSetAndMissingFlagFails() {
        val done = TaskCompletionSource<Any?>()
        // Kind 15 reads the enabled entry and answers with it under isAutoInitEnabled.
        TaskRunnable(null, mapOf("enabled" to false), done, 15).run()
        assertEquals(mapOf("isAutoInitEnabled" to false), done.task.result)
        val failed = TaskCompletionSource<Any?>()
        // Without an enabled entry, the task fails with a NullPointerException.
        TaskRunnable(null, emptyMap<String, Any?>(), failed, 15).run()
        assertTrue(failed.task.exception is NullPointerException)
    }

    @Test
    fun transportEventIsPersistedDecoratedOnlyWithRegisteredBackend() {
        val database = EventDatabase()
        // Only the backend name cct is registered. The database is kept in a local so stored
        // events can be read back.
        val scheduler = EventScheduler(BackendRegistry(mapOf("cct" to HttpBackend())), database)
        val context = EventContext("cct")
        // This constructor takes no kind. The event is stored for the context together with added
        // metadata.
        TaskRunnable(scheduler, context, ScheduleToken(), EventRecord("log", "payload")).run()
        val stored = database.loadBatch(context).single()
        assertEquals("payload", stored.payload)
        // The sdk-version entry is the device's Build.VERSION.SDK_INT written as text.
        assertEquals(android.os.Build.VERSION.SDK_INT.toString(), stored.metadata["sdk-version"])

        val unknown = EventContext("missing")
        val told = ArrayList<Exception?>()
        // For a backend that is not registered, nothing is stored and the token is told an
        // IllegalArgumentException.
        TaskRunnable(scheduler, unknown, object : ScheduleToken() {
            override fun onSchedule(error: Exception?) { told += error }
        }, EventRecord("log", "p")).run()
        assertTrue(database.loadBatch(unknown).isEmpty())
        assertTrue(told.single() is IllegalArgumentException)
    }

    /**
     * Small protobuf reader. readTag returns 0 at the end of input. Varint fields are read as Long
     * and every other wire type as length-delimited bytes. Values of a repeated field number are
     * collected in order.
     */
    private fun fields(bytes: ByteArray): Map<Int, List<Any>> {
        val input = CodedInputStream.newInstance(bytes)
        val out = LinkedHashMap<Int, MutableList<Any>>()
        while (true) {
            val tag = input.readTag()
            if (tag == 0) return out
            val value: Any = if (WireFormat.getTagWireType(tag) == WireFormat.WIRETYPE_VARINT) input.readInt64() else input.readByteArray()
            out.getOrPut(WireFormat.getTagFieldNumber(tag)) { ArrayList() } += value
        }
    }

    /**
     * Returns the first value of a field, decoded as text with the default charset. A missing
     * field throws a NullPointerException.
     */
    private fun Map<Int, List<Any>>.text(number: Int) = String(this[number]!![0] as ByteArray)

    @Test
    fun trackingStoresEncodedEventAndQueuesUploadOrFallsBack() {
        // Global holders that are read while the base message is encoded.
        UserInfo.userName = "ann"
        UserInfo.accountId = 42L
        ImeiInfo.imei = "imei-1"
        MacInfo.macAddress = "02:00:00:00:00:00"
        val tag = TrackerTag("tracker")
        val dao = EventDao()
        val store = EventStore(dao, tag)
        // The executor runs each task inline, so the upload has finished by the time run returns.
        val uploads = UploadScheduler(Executor { it.run() }, store)
        // The tracker's fifth, sixth and seventh slots hold the tag, the store and the upload
        // scheduler.
        val tracker = SharedHolder().apply { fifth = tag; sixth = store; seventh = uploads }
        val event = TrackEvent(2, 3, 3, "e1", 1000L, "label", mapOf("k" to "v"))
        // Kind 17 with EventInfo value 1 encodes the event, stores it and queues the stored record
        // for upload.
        TaskRunnable(tracker, event, EventInfo("click", "detail", 1), 17).run()

        val stored = dao.all().single()
        assertEquals(listOf(stored), uploads.uploaded)
        // In the stored bytes, field 1 is the event payload message and field 2 is the base
        // message.
        val submit = fields(stored.bytes)
        val payload = fields(submit[1]!![0] as ByteArray)
        val base = fields(submit[2]!![0] as ByteArray)
        assertEquals("ann", base.text(2))
        assertEquals("42", base.text(3))
        assertEquals("2", base.text(6))
        assertEquals("Android", base.text(8))
        assertEquals("imei-1", base.text(15))
        assertEquals("02:00:00:00:00:00", base.text(17))
        assertEquals("click", base.text(20))
        // Varint field 22 carries the EventInfo's last value, 1.
        assertEquals(1L, base[22]!![0])
        // TrackEvent's leading 2 appears in payload field 2 and a 3 in field 1. e1 and 1000 follow
        // in fields 3 and 4.
        assertEquals(listOf<Any>(3L), payload[1])
        assertEquals(listOf<Any>(2L), payload[2])
        assertEquals("e1", payload.text(3))
        assertEquals(listOf<Any>(1000L), payload[4])
        // Field 6 holds the map entry as a message of its own, with the key in field 1 and the
        // value in field 2.
        val entry = fields(payload[6]!![0] as ByteArray)
        assertEquals("k" to "v", entry.text(1) to entry.text(2))

        // With EventInfo value 3 the run throws a NullPointerException, and the store keeps its
        // single row.
        assertThrows(NullPointerException::class.java) {
            TaskRunnable(tracker, TrackEvent(2, 0, 0, "e2", 0L, "", emptyMap()), EventInfo("x", "", 3), 17).run()
        }
        assertEquals(1, dao.all().size)

        // Value 2 skips storage. The uploader gets a fallback record with id -1 that carries e1,
        // and no row is added.
        TaskRunnable(tracker, event, EventInfo("click", "detail", 2), 17).run()
        val fallback = uploads.uploaded.last()
        assertEquals(-1L, fallback.id)
        assertEquals("e1", fallback.eventId)
        assertEquals(1, dao.all().size)
    }
}
