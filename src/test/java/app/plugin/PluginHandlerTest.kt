/*
 * Tests one PluginHandler class whose constructor overloads each give it a different role, from
 * config reading and logging to media, DRM and message channels. The tests run under Robolectric,
 * so preferences, bitmaps, EXIF, activities and package features behave as on a device. Each test
 * builds a handler around small collaborators, calls one or two methods, then checks what those
 * collaborators recorded or what was returned. LayoutComponent keeps whatever the handler
 * registers on it, so the window-layout test can fire the registered consumer by hand.
 */
package app.plugin

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.os.Build
import android.os.Bundle
import android.util.Base64
import channel.MessageCodec
import codecconfig.CodecConfiguration
import com.bun.miitmdid.interfaces.IdSupplier
import com.xingin.xhssharesdk.core.XhsShareActivity
import core.Flags
import core.ServiceClient
import core.ServiceContainer
import events.EventSink
import flow.ValueCollector
import flowimpl.SafeCollector
import handlers.DelegatingHandler
import java.io.File
import java.io.IOException
import java.util.EnumSet
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import java.util.function.Consumer
import json.JsonException
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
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
import org.robolectric.util.ReflectionHelpers
import reader.PlainReader
import session.EventDispatcher
import session.SessionError
import task.PendingTask

/**
 * Keeps the last activity and consumer given to addWindowLayoutInfoListener, which lets the test
 * reach the handler's proxy consumer.
 */
class LayoutComponent {
    var activity: Activity? = null
    var consumer: Consumer<*>? = null

    fun addWindowLayoutInfoListener(activity: Activity, consumer: Consumer<*>) {
        this.activity = activity
        this.consumer = consumer
    }

    /**
     * The body is empty, so the test only checks that the handler's subscription names this method
     * and never observes a removal.
     */
    fun removeWindowLayoutInfoListener(consumer: Consumer<*>) {}
}

@RunWith(RobolectricTestRunner::class)
class PluginHandlerTest {
    /**
     * Preferences written through this application persist across every handler built within the
     * same test, which the config-reader test relies on.
     */
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun oneInstanceAndCountingHelpers() {
        assertSame(PluginHandler.getInstance(), PluginHandler.getInstance())
        // countGroups(6, 2) and countGroups(5, 2) both give 3, so a partial last group counts as a
        // whole group (ceiling division).
        assertEquals(3, PluginHandler.countGroups(6, 2))
        assertEquals(3, PluginHandler.countGroups(5, 2))
        // isDtmfChar takes character codes: '5', '#' and '*' are accepted and 'A' is rejected
        // here.
        assertEquals(listOf(true, true, true, false), "5#*A".map { PluginHandler.isDtmfChar(it.code) })
    }

    @Test
    fun configReaderPicksFlexibleReaderOnlyForDecodableCryptoEntry() {
        // The reader type depends on the "agc_plugin_crypto" entry in the "agc" preferences: with
        // no entry, or with an entry that is not valid Base64 such as "!!!", a PlainReader is
        // used; only a decodable entry selects the I_2 reader.
        val prefs = context.getSharedPreferences("agc", 0)
        prefs.edit().putString("client_id", "123").commit()
        val plain = PluginHandler(context, "agc")
        assertTrue(plain.any is PlainReader)
        // The plain reader returns the stored value for the key as it is.
        assertEquals("123", plain.decode("client_id"))
        prefs.edit().putString("agc_plugin_crypto", "!!!").commit()
        assertTrue(PluginHandler(context, "agc").any is PlainReader)
        prefs.edit().putString("agc_plugin_crypto", Base64.encodeToString("key".toByteArray(), Base64.NO_WRAP)).commit()
        // The I_2 reader keeps the context it was given and the preferences name "agc".
        val flexible = PluginHandler(context, "agc").any as com.xiaomi.push.service.I_2
        assertSame(context, flexible.a_3)
        assertEquals("agc", flexible.b)
    }

    @Test
    fun shareErrorReachesActivityUnlessCollected() {
        val activity = Robolectric.buildActivity(XhsShareActivity::class.java).get()
        // All five arguments reach the activity's sentError in order, and the activity is then
        // finished.
        PluginHandler(activity).sendError("E1", 2, 3, "failed", null)
        assertEquals(listOf("E1", 2, 3, "failed", null), activity.sentError)
        assertTrue(activity.isFinishing)
        // With no activity, the call only has to return without throwing.
        PluginHandler(null as XhsShareActivity?).sendError("E1", 2, 3, "failed", null)
    }

    @Test
    fun measurementLogPicksChannelAndCallByLevelFlagsAndArguments() {
        val container = ServiceContainer(context)
        val handler = PluginHandler(ServiceClient(container))
        val log = container.eventLog
        val cases = listOf(
            Triple(listOf(1, false, false), listOf<Any?>(), log.verbose),
            Triple(listOf(2, true, false), listOf<Any?>("a"), log.serviceError),
            Triple(listOf(2, false, false), listOf<Any?>("a", "b"), log.unmonitoredError),
            Triple(listOf(2, false, true), listOf<Any?>("a", "b", "c"), log.error),
            Triple(listOf(3, false, false), listOf<Any?>("a", "b", "c", "d"), log.info),
            Triple(listOf(4, false, false), listOf<Any?>(), log.debug),
            Triple(listOf(5, true, false), listOf<Any?>(), log.serviceWarning),
            Triple(listOf(5, false, false), listOf<Any?>(), log.unmonitoredWarning),
            Triple(listOf(5, false, true), listOf<Any?>(), log.warning),
        )
        for ((call, args, channel) in cases) {
            handler.zza(call[0] as Int, "m", args, call[1] as Boolean, call[2] as Boolean)
            // The expected record drops the arguments when there are more than three, matching the
            // level-3 case.
            assertEquals(listOf("m") + if (args.size > 3) emptyList() else args, channel.last)
        }
    }

    @Test
    fun campaignUriIsStoredWithTimeAndExpires() {
        val container = ServiceContainer(context)
        val handler = PluginHandler(container, 0)
        val bundle = Bundle().apply { putString("a", "1") }
        // While the container is restricted nothing is stored, and an empty bundle with "x" stores
        // nothing either.
        container.restricted = true
        handler.storeBundleUri(bundle, "")
        container.restricted = false
        handler.storeBundleUri(Bundle(), "x")
        assertFalse(handler.hasStoredData())
        // With nothing stored, the data counts as neither present nor expired.
        assertFalse(handler.isStoredDataExpired())

        val before = System.currentTimeMillis()
        // Bundle {a=1} with "" is stored as the URI "auto?a=1", together with the time of the
        // call.
        handler.storeBundleUri(bundle, "")
        val state = container.persistedState
        assertEquals("auto?a=1", state.pendingUri.get())
        assertTrue(state.lastTimestamp.get() >= before)
        assertFalse(handler.isStoredDataExpired())
        // Moving the timestamp one second past the default of Flags.STORED_URI_MAX_AGE is enough
        // to make the data expired.
        state.lastTimestamp.set(System.currentTimeMillis() - Flags.STORED_URI_MAX_AGE.default - 1000)
        assertTrue(handler.isStoredDataExpired())
    }

    @Test
    fun imageIsResizedIntoCacheKeepingRatioAndExif() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val source = File(context.filesDir, "photo.jpg")
        val bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.RGB_565)
        source.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The EXIF tag is added after compression, so the tag can only appear in the scaled file
        // if the resizer copies it.
        ExifInterface(source.path).apply { setAttribute(ExifInterface.TAG_MAKE, "Cam") }.saveAttributes()
        val resizer = PluginHandler(activity, null)

        // A maximum width of 100 on a 400x300 image keeps the 4:3 ratio, which gives 100x75. The
        // output goes into cacheDir as "scaled_" plus the source name.
        val path = resizer.resizeImage(source.path, 100.0, null, 80)!!
        assertEquals(File(activity.cacheDir, "scaled_photo.jpg").path, path)
        // inJustDecodeBounds reads only the dimensions, without decoding pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        assertEquals(100 to 75, bounds.outWidth to bounds.outHeight)
        assertEquals("Cam", ExifInterface(path).getAttribute(ExifInterface.TAG_MAKE))
        // With no size limits and quality 100, the very same path string is returned and no file
        // is written.
        assertSame(source.path, resizer.resizeImage(source.path, null, null, 100))
    }

    @Test
    fun scribeCallReachesItsHandler() {
        val messenger = Y6.i_2()
        // Building the handler registers a handler on "flutter/scribe" in the messenger's table.
        PluginHandler(messenger as messaging.Messenger)
        // j sends without a reply; the payload is the encoded [method, arguments] pair.
        messenger.j("flutter/scribe", MessageCodec.encode(listOf("Scribe.isFeatureAvailable", null)))
        val handler = (messenger.handlers["flutter/scribe"] as h7.IncomingCall).handler as DelegatingHandler
        assertEquals("Scribe.isFeatureAvailable", handler.calls.single().method)
    }

    @Test
    fun oaidMapIsSentForSupplierAndForNone() {
        val sent = ArrayList<Any?>()
        // Only the event argument is recorded, in order: sent[0] comes from the supplier and
        // sent[1] from null.
        val handler = PluginHandler(EventSink { event, _, _ -> sent += event }, 0)
        handler.onSupport(object : IdSupplier {
            override val oaid = "o"
            override val vaid = "v"
            override val aaid = "a"
            override fun isSupported() = true
            override fun isLimited() = false
            override fun isSupportRequestOAIDPermission() = true
        })
        handler.onSupport(null)
        val keys = listOf("isSupported", "isLimited", "oaid", "vaid", "aaid", "canRequestPermission")
        assertEquals(keys.zip(listOf(true, false, "o", "v", "a", true)).toMap(), sent[0])
        // A null supplier gives isSupported false, isLimited true, null ids and
        // canRequestPermission false.
        assertEquals(keys.zip(listOf(false, true, null, null, null, false)).toMap(), sent[1])
    }

    @Test
    fun flowEmitsToCollectorAndReleasesIt() {
        val got = ArrayList<Any?>()
        val collector = object : ValueCollector {
            override fun emit(value: Any?, continuation: Continuation<Any?>): Any? = got.add(value)
        }
        val continuation = Continuation<Any?>(EmptyCoroutineContext) {}
        // Captures the SafeCollector that the handler hands to the block, since only the block
        // sees it.
        var safe: SafeCollector? = null
        val flow = PluginHandler { c, k -> safe = c as SafeCollector; c.emit(1, k); c.emit(2, k) }
        // When the block finishes, collect returns Unit and releases the collector.
        assertSame(Unit, flow.collect(collector, continuation))
        assertEquals(listOf(1, 2), got)
        assertTrue(safe!!.released)

        // An exception from the block propagates, but the collector is still released.
        assertThrows(IOException::class.java) { PluginHandler { c, _ -> safe = c as SafeCollector; throw IOException() }.collect(collector, continuation) }
        assertTrue(safe!!.released)
        val suspended = PluginHandler { c, _ -> safe = c as SafeCollector; COROUTINE_SUSPENDED }
        // A block returning COROUTINE_SUSPENDED has that value passed back, and the collector
        // stays unreleased.
        assertSame(COROUTINE_SUSPENDED, suspended.collect(collector, continuation))
        assertFalse(safe!!.released)

        got.clear()
        // Wrapping a flow in PluginHandler(flow, 3) re-emits the inner values, and a suspended
        // inner result passes through unchanged.
        assertSame(Unit, PluginHandler(flow, 3).collect(collector, continuation))
        assertEquals(listOf(1, 2), got)
        assertSame(COROUTINE_SUSPENDED, PluginHandler(suspended, 3).collect(collector, continuation))
    }

    @Test
    fun enumSetConstructorNeedsEnumClassArgument() {
        // The anonymous TypeOf subclass keeps the element type Thread.State. Adding NEW afterwards
        // shows the set accepts that enum.
        val set = PluginHandler(object : TypeOf<EnumSet<Thread.State>>() {}.type, 0).construct() as EnumSet<Thread.State>
        assertTrue(set.isEmpty())
        set.add(Thread.State.NEW)
        // A raw EnumSet class or an EnumSet<*> type gives no enum element class, so construct
        // throws JsonException.
        assertThrows(JsonException::class.java) { PluginHandler(EnumSet::class.java, 0).construct() }
        assertThrows(JsonException::class.java) { PluginHandler(object : TypeOf<EnumSet<*>>() {}.type, 0).construct() }
    }

    @Test
    fun awaitBlocksUntilTaskOpensAndRethrowsItsError() {
        val task = PendingTask()
        val opened = AtomicBoolean()
        // The flag is set before the condition opens, so finding it true after await shows that
        // await blocked until the open.
        Thread { Thread.sleep(100); opened.set(true); task.condition.open() }.start()
        PluginHandler(task, 0).await()
        assertTrue(opened.get())
        val failed = PendingTask().apply { error = IOException("db"); condition.open() }
        // A task that already carries an error makes await rethrow that same exception type.
        assertThrows(IOException::class.java) { PluginHandler(failed, 0).await() }
    }

    @Test
    fun binaryMessageIsDecoded() {
        val buffer = MessageCodec.encode(listOf(1, "a"))
        PluginHandler(0).onMessage(buffer, null)
        // onMessage consumes every remaining byte of the buffer; a null reply is accepted.
        assertFalse(buffer.hasRemaining())
    }

    @Test
    fun sqliteResultsReachMethodResult() {
        val results = ArrayList<Any?>()
        val handler = PluginHandler(object : h7.q {
            override fun success(result: Any?) { results += result }
            override fun error(code: String, message: String?, details: Any?) { results.add(listOf(code, message, details)) }
            override fun notImplemented() {}
        }, 0)
        handler.onSuccess(5)
        handler.onError("locked", hashMapOf("sql" to "x"))
        // Success results pass through unchanged. Errors become error("sqlite_error", message,
        // details).
        assertEquals(listOf(5, listOf("sqlite_error", "locked", mapOf("sql" to "x"))), results)
    }

    @Test
    fun codecAdapterIsAsynchronousByVersionAndTvFeature() {
        fun adapter(sdk: Int, tv: Boolean?, mime: String = "video/avc"): codecs.CodecAdapter {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
            // A null tv both skips setting the feature and passes a null context to the handler.
            tv?.let { shadowOf(context.packageManager).setSystemFeature("com.amazon.hardware.tv_screen", it) }
            return PluginHandler(if (tv == null) null else context, 0).createAdapter(CodecConfiguration(androidx.media3.common.b_2(mime)))
        }
        try {
            assertEquals(listOf(false, false, false, false), listOf(adapter(22, true), adapter(27, true), adapter(30, false), adapter(30, null)).map { it.asynchronous })
            val tv = adapter(30, true)
            assertTrue(tv.asynchronous)
            assertEquals(2, tv.trackType)
            val audio = adapter(31, null, "audio/mp4a-latm")
            assertTrue(audio.asynchronous)
            assertEquals(1, audio.trackType)
        } finally {
            // Sets SDK_INT back to 35 so later tests don't run under the last value set here.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
    }

    @Test
    fun drmSessionInErrorState() {
        val error = SessionError("license")
        val session = PluginHandler(error, 0)
        // Acquire and release leave an errored session unchanged.
        session.acquire(EventDispatcher())
        session.release(EventDispatcher())
        // State 1 comes with the stored error, an all-zero scheme UUID, no crypto config and no
        // secure-decoder need.
        assertEquals(1, session.getState())
        assertSame(error, session.getError())
        assertEquals(UUID(0L, 0L), session.getSchemeUuid())
        assertNull(session.getCryptoConfig())
        assertFalse(session.requiresSecureDecoder("video/avc"))
    }

    @Test
    fun windowLayoutConsumerProxyReachesCallback() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val component = LayoutComponent()
        val got = ArrayList<Any?>()
        val subscription = PluginHandler(javaClass.classLoader, 0)
            .addWindowLayoutListener(component, String::class, activity) { got += it }
        @Suppress("UNCHECKED_CAST")
        (component.consumer as Consumer<Any?>).accept("layout")
        assertEquals(listOf("layout"), got)
        assertSame(activity, component.activity)
        assertSame(component.consumer, subscription.proxy)
        assertEquals("removeWindowLayoutInfoListener", subscription.method.name)
    }
}
