/*
 * A multi-purpose handler whose integer kind, set by each constructor, selects which of many
 * unrelated roles an instance plays, with the single any field holding the collaborator for that
 * role. Each method casts any to the type its role expects, so calling a method on an instance
 * built for another role fails with a ClassCastException. The roles include resizing images into
 * an activity's cache, building empty EnumSets for JSON, forwarding result callbacks, routing
 * cursor method calls, reporting advertising identifiers to an event sink, choosing media codec
 * adapters, storing and expiring a pending URI, and routing log messages.
 */
package app.plugin

import agc.ConfigReader
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.SparseIntArray
import androidx.core.util.SizeFCompat
import callbacks.BlockingTask
import callbacks.TaskListener
import channel.BinaryMessageHandler
import channel.MessageCodec
import channel.MethodCall
import channel.MethodCallHandler
import channel.MethodChannel
import channel.MethodCodec
import channel.ResultHandler
import codecconfig.CodecConfiguration
import codecs.AdapterFactory
import codecs.CodecAdapter
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier
import com.google.android.gms.internal.measurement.zzr
import com.xingin.xhssharesdk.core.XhsShareActivity
import construct.ObjectFactory
import core.CommonTools
import core.Flags
import core.ServiceClient
import core.ServiceContainer
import decrypt.Decryptor
import decrypt.ValueDecoder
import encoding.Base64Codec
import events.EventSink
import flow.ValueCollector
import flow.ValueFlow
import flowimpl.SafeCollector
import handlers.DelegatingHandler
import json.JsonException
import layout.ConsumerHandler
import layout.Subscription
import media.MimeTypes
import media.Uuids
import mediacrypto.CryptoConfig
import messaging.Messenger
import messaging.Reply
import reader.PlainReader
import reflect.TypeHandler
import session.EventDispatcher
import session.SessionError
import source.ValueSource
import task.PendingTask
import util.DebugLog
import util.Platform
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable
import java.io.UnsupportedEncodingException
import java.lang.ref.WeakReference
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.nio.ByteBuffer
import java.security.NoSuchAlgorithmException
import java.util.EnumSet
import java.util.Objects
import java.util.UUID
import javax.crypto.NoSuchPaddingException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.math.min
import kotlin.reflect.KClass

/**
 * Every interface method here reads any as its own collaborator type, so an instance works only
 * for the interfaces that match how it was constructed.
 */
class PluginHandler : ValueDecoder, IIdentifierListener, ResultCallback,
    BinaryMessageHandler, ValueFlow, ObjectFactory, zzr, MethodCallHandler, BlockingTask, AdapterFactory,
    TaskListener, TypeHandler {

    companion object {
        /**
         * Volatile, so the double-checked locking in getInstance hands other threads a fully built
         * instance.
         */
        @JvmField
        @Volatile
        var INSTANCE: PluginHandler? = null

        @JvmStatic
        fun getInstance(): PluginHandler {
            // The first check skips the lock once the instance exists, and the second check inside
            // the lock stops two racing threads from both creating one.
            if (INSTANCE == null) {
                synchronized(PluginHandler::class.java) {
                    if (INSTANCE == null) {
                        // Kind 0 leaves any null, because the Int constructor fills any only for
                        // kind 21.
                        INSTANCE = PluginHandler(0)
                    }
                }
            }
            return INSTANCE!!
        }

        /** Counts the groups of [group] items needed for [length] items. */
        @JvmStatic
        fun countGroups(length: Int, group: Int): Int {
            // remainder counts the items in the current partial group. For length 7 and group 3,
            // remainder reaches 3 after items 3 and 6, giving count 2, and the leftover item adds
            // one more, so the result is 3. Length 0 returns 0, and group 1 returns length.
            var remainder = 0
            var count = 0
            for (i in 0 until length) {
                remainder++
                if (remainder == group) {
                    count++
                    remainder = 0
                } else if (remainder > group) {
                    count++
                    remainder = 1
                }
            }
            return if (remainder > 0) count + 1 else count
        }

        @JvmStatic
        fun isDtmfChar(c: Int): Boolean {
            // Accepts the character codes for the digits 0 to 9, '#' and '*'.
            return 48 <= c && c <= 57 || c == 35 || c == 42
        }
    }

    // Selects which of the behaviours below this instance serves.
    @JvmField
    val kind: Int

    /**
     * The collaborator for the role chosen by kind. Its runtime type must match the cast in
     * whichever method is called.
     */
    @JvmField
    var any: Any? = null

    /**
     * Reads source.value once, at construction.
     */
    constructor(source: ValueSource) {
        kind = 4
        this.any = source.value
    }

    /**
     * Kind 7 picks a reader from a Base64-encoded config entry looked up by name.
     */
    constructor(context: Context, name: String) {
        kind = 7
        val encoded = ConfigReader.read(context, name, "agc_plugin_", "crypto")
        var decoded: String?
        if (encoded != null) {
            try {
                // Both caught failures, including malformed Base64 reported as
                // IllegalArgumentException, leave decoded null, which selects the plain reader
                // below.
                decoded = String(Base64Codec.decode(encoded), charset("utf-8"))
            } catch (e: UnsupportedEncodingException) {
                Log.e("ReaderStrategy", "UnsupportedEncodingException" + e.message)
                decoded = null
            } catch (e2: IllegalArgumentException) {
                Log.e("ReaderStrategy", "UnsupportedEncodingException" + e2.message)
                decoded = null
            }
        } else {
            decoded = null
        }
        val reader: Any
        // TextUtils.isEmpty treats null and "" alike. A missing, undecodable or empty entry
        // therefore falls back to PlainReader, and so does any API level below 26.
        if (!TextUtils.isEmpty(decoded) && Build.VERSION.SDK_INT >= 26) {
            // Only the context and name reach the flexible reader. The decoded text only decides
            // which reader is chosen.
            val flexibleReader = com.xiaomi.push.service.I_2(0)
            reader = flexibleReader
            Log.d("AGC_FlexibleDecrypt", "init")
            flexibleReader.a_3 = context
            flexibleReader.b = name
        } else {
            reader = PlainReader(context, name)
        }
        this.any = reader
    }

    /**
     * Held weakly, so this handler does not keep the activity alive. Once the activity is
     * collected, sendError does nothing.
     */
    constructor(xhsShareActivity: XhsShareActivity?) {
        kind = 25
        any = WeakReference<XhsShareActivity?>(xhsShareActivity)
    }

    /**
     * The caller must pair kind with an any of the type that kind's methods cast to.
     */
    constructor(any: Any?, kind: Int) {
        this.kind = kind
        this.any = any
    }

    constructor(client: ServiceClient) {
        kind = 11
        // Fails at once with a NullPointerException if client is null.
        Objects.requireNonNull<Any>(client)
        any = client
    }

    /**
     * tools is not stored. Only the activity is kept.
     */
    constructor(activity: Activity, tools: CommonTools?) {
        kind = 23
        any = activity
    }

    /**
     * Kind 14 keeps nothing in any. It only registers a DelegatingHandler built around this
     * instance on the "flutter/scribe" channel.
     */
    constructor(messenger: Messenger) {
        kind = 14
        val handler = DelegatingHandler(this, 10)
        MethodChannel(messenger, "flutter/scribe", MethodCodec.INSTANCE, null).setMethodCallHandler(handler)
    }

    /**
     * Kind 9 stores the block that collect runs.
     */
    constructor(block: (ValueCollector, Continuation<Any?>) -> Any?) {
        kind = 9
        any = block
    }

    constructor(kind: Int) {
        this.kind = kind
        // Only kind 21 gets a SparseIntArray. Every other kind starts with any null.
        when (kind) {
            21 -> {
                this.any = SparseIntArray()
            }

            else -> {
            }
        }
    }

    /**
     * Is true once storeBundleUri has recorded a timestamp. checkPresent runs before the state is
     * read.
     */
    fun hasStoredData(): Boolean {
        val state = (any as ServiceContainer).persistedState
        ServiceContainer.checkPresent(state)
        return state.lastTimestamp.get() > 0L
    }

    /**
     * Blocks until the task's condition opens, then rethrows any error the task recorded, so a
     * failure surfaces in the waiting thread.
     */
    override fun await() {
        val pendingTask = any as PendingTask
        pendingTask.condition.block()
        val error = pendingTask.error
        if (error != null) {
            throw error
        }
    }

    override fun onMessage(buffer: ByteBuffer, reply: Reply?) {
        MessageCodec.decode(buffer)
    }

    /**
     * Forwards to the ResultHandler kept in any.
     */
    override fun onSuccess(result: Serializable?) {
        (any as ResultHandler).success(result)
    }

    /**
     * Errors are always reported with the code "sqlite_error".
     */
    override fun onError(message: String?, details: HashMap<*, *>?) {
        (any as ResultHandler).error("sqlite_error", message, details)
    }

    @Throws(IOException::class)
    override fun createAdapter(configuration: CodecConfiguration): CodecAdapter {
        // Below API 23, the adapter always comes from CommonTools(15). From 23 to 30, it is
        // asynchronous only when a context exists, the API is at least 28, and the device has the
        // tv_screen feature. From 31 on, it is always asynchronous. For example, API 29 with a
        // null context takes the CommonTools path.
        val sdkInt = Platform.SDK_INT
        if (sdkInt >= 23) {
            if (sdkInt < 31) {
                val context = any as Context?
                if (context == null || sdkInt < 28
                    || !context.packageManager.hasSystemFeature("com.amazon.hardware.tv_screen")
                ) {
                    return CommonTools(15).createAdapter(configuration)
                }
            }
            // The track type comes from the format's n value and is passed to the asynchronous
            // factory.
            val trackType = MimeTypes.trackTypeOf((configuration.format as androidx.media3.common.b_2).n)
            DebugLog.info(
                "DMCodecAdapterFactory",
                "Creating an asynchronous MediaCodec adapter for track type " + Platform.trackTypeName(trackType)
            )
            return AsyncAdapterFactory(trackType).createAdapter(configuration)
        }
        return CommonTools(15).createAdapter(configuration)
    }

    fun sendError(errorCode: String?, status: Int, subCode: Int, message: String?, cause: Throwable?) {
        // Does nothing if the activity has already been collected.
        val activity = (any as WeakReference<*>).get() as XhsShareActivity?
        activity?.sendErrorAndFinish(errorCode, status, subCode, message, cause)
    }

    fun acquire(dispatcher: EventDispatcher?) {
    }

    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    override fun decode(str: String?): Any? {
        // Delegates to the Decryptor in any, with null as the second argument.
        return (any as Decryptor).decrypt(str, null)
    }

    fun addWindowLayoutListener(
        target: Any,
        type: KClass<*>,
        activity: Activity,
        callback: (Any?) -> Unit
    ): Subscription {
        // Uses reflection, so any must be a ClassLoader. A dynamic proxy implements
        // java.util.function.Consumer, and its ConsumerHandler passes received values of type to
        // callback.
        val handler = ConsumerHandler(type, callback)
        val proxy = Proxy.newProxyInstance(any as ClassLoader, arrayOf<Class<*>>(consumerClass()), handler)
        target.javaClass.getMethod("addWindowLayoutInfoListener", Activity::class.java, consumerClass())
            .invoke(target, activity, proxy)
        val method = target.javaClass.getMethod("removeWindowLayoutInfoListener", consumerClass())
        // The Subscription keeps the remove method, the target and the same proxy, so removal
        // passes the very object that was registered.
        return Subscription(method, target, proxy)
    }

    fun getCryptoConfig(): CryptoConfig? {
        return null
    }

    fun getError(): SessionError? {
        // Returns null when any is null.
        return this.any as SessionError?
    }

    fun getSchemeUuid(): UUID {
        return Uuids.NONE
    }

    override fun onMethodCall(call: MethodCall, result: ResultHandler) {
        // any must be a MultiCallbackAdapter whose target is a CursorHandler. With no target, the
        // call returns without touching result.
        val cursorChannel = any as MultiCallbackAdapter
        if ((cursorChannel.target as CursorHandler?) == null) {
            return
        }
        val method = call.method
        try {
            when (method) {
                "activateSystemCursor" -> {
                    // If arguments is not a map, the cast throws, and the outer catch reports
                    // "Unhandled error".
                    val kind = (call.arguments as HashMap<*, *>)["kind"] as String?
                    try {
                        (cursorChannel.target as CursorHandler).activateSystemCursor(kind)
                    } catch (e: Exception) {
                        val msg = "Error when setting cursors: " + e.message
                        result.error("error", msg, null)
                        return
                    }
                    result.success(true)
                }

                else -> {
                }
            }
        } catch (e: Exception) {
            val msg = "Unhandled error: " + e.message
            result.error("error", msg, null)
        }
    }

    override fun onSupport(oaidHelper: IdSupplier?) {
        // A null helper reports isSupported false, isLimited true, null ids and
        // canRequestPermission false.
        val isSupported = oaidHelper != null && oaidHelper.isSupported()
        val isLimited = oaidHelper == null || oaidHelper.isLimited()
        val oaid = oaidHelper?.oaid
        val vaid = oaidHelper?.vaid
        val aaid = oaidHelper?.aaid
        val canRequestAuthorization =
            (oaidHelper != null) && oaidHelper.isSupportRequestOAIDPermission()
        (any as EventSink).send(
            mapOf(
                Pair("isSupported", isSupported), Pair("isLimited", isLimited),
                Pair("oaid", oaid), Pair("vaid", vaid), Pair("aaid", aaid),
                Pair("canRequestPermission", canRequestAuthorization),
            ), null, null
        )
    }

    fun getState(): Int {
        return 1
    }

    override fun collect(
        collector: ValueCollector,
        continuation: Continuation<Any?>
    ): Any? {
        // Kind 9 runs the stored block. Any other kind delegates to the ValueFlow held in any.
        when (this.kind) {
            9 -> {
                // The SafeCollector wraps collector with the continuation's context.
                val safeCollector = SafeCollector(collector, continuation.context)
                val outcome: Any?
                try {
                    outcome = (this.any as (ValueCollector, Continuation<Any?>) -> Any?).invoke(safeCollector, continuation)
                } catch (e: Throwable) {
                    // Releases the intercepted state before rethrowing, so a failing block does
                    // not leave it held.
                    safeCollector.releaseIntercepted()
                    throw e
                }
                // When the block suspends, the marker is returned without releasing, because the
                // coroutine resumes later. A completed run releases and returns Unit.
                if (outcome === COROUTINE_SUSPENDED) {
                    return outcome
                }
                safeCollector.releaseIntercepted()
                return Unit
            }

            else -> {
                val forwarding = ForwardingCollector(collector, 1)
                val outcome = (any as ValueFlow).collect(forwarding, continuation)
                // Any result that is not the suspension marker is reported as Unit.
                return if (outcome !== COROUTINE_SUSPENDED) Unit else outcome
            }
        }
    }

    override fun construct(): Any {
        // For a type such as EnumSet<Color>, the first type argument is the Color class, and an
        // empty EnumSet of Color is returned. A raw EnumSet, or a wildcard or type-variable
        // argument, raises JsonException.
        val javaType = any as Type
        if (javaType !is ParameterizedType) {
            throw JsonException("Invalid EnumSet type: " + javaType.toString())
        }
        val type = javaType.actualTypeArguments[0]
        if (type !is Class<*>) {
            throw JsonException("Invalid EnumSet type: " + javaType.toString())
        }
        @Suppress("UNCHECKED_CAST")
        return EnumSet.noneOf(type as Class<Nothing>)
    }

    fun release(dispatcher: EventDispatcher?) {
    }

    fun requiresSecureDecoder(mimeType: String?): Boolean {
        return false
    }

    fun resizeImage(imagePath: String?, maxWidth: Double?, maxHeight: Double?, imageQuality: Int): String? {
        val options = BitmapFactory.Options()
        // This pass reads only the dimensions, without allocating pixels. BitmapFactory sets them
        // to -1 when the file cannot be decoded, and then the original path is returned.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(imagePath, options)
        val size = SizeFCompat(options.outWidth.toFloat(), options.outHeight.toFloat())
        if (size.width != -1.0f && size.height != -1.0f) {
            // With no limits and quality 100 or more, the original file is returned untouched.
            if (maxWidth == null && maxHeight == null && imageQuality >= 100) {
                return imagePath
            }
            try {
                // The last path segment becomes the base of the output file name.
                val split = imagePath!!.split("/").dropLastWhile { it.isEmpty() }
                val fileName = split[split.size - 1]
                val originalWidth = size.width.toDouble()
                val originalHeight = size.height.toDouble()
                val oRatio = originalWidth / originalHeight

                val cropWidth = maxWidth != null
                val cropHeight = maxHeight != null

                // Each side is clamped to its rounded limit but never above the original, so
                // images are never upscaled.
                var width = if (cropWidth) min(originalWidth, Math.round(maxWidth!!).toDouble()) else originalWidth
                var height = if (cropHeight) min(originalHeight, Math.round(maxHeight!!).toDouble()) else originalHeight

                val downscaleWidth = cropWidth && maxWidth!! < originalWidth
                val downscaleHeight = cropHeight && maxHeight!! < originalHeight

                // Example: a 4000x3000 image (ratio 1.333) with maxWidth 1000 and no maxHeight
                // gives width 1000 and height 3000. newHeight is 750, which is not above 3000, so
                // height becomes 750 and the result is 1000x750.
                if (downscaleWidth || downscaleHeight) {
                    val newWidth: Double = height * oRatio
                    val newHeight = width / oRatio

                    if (newHeight > height) {
                        width = Math.round(newWidth).toDouble()
                    } else {
                        height = Math.round(newHeight).toDouble()
                    }
                }

                val targetSize = SizeFCompat(width.toFloat(), height.toFloat())
                val options1 = BitmapFactory.Options()
                val w = targetSize.width.toInt()
                val h = targetSize.height.toInt()

                val outHeight = options.outHeight
                val outWidth = options.outWidth
                var scale: Int
                // inSampleSize doubles while both half-dimensions divided by scale stay at or
                // above the target. For 4000x3000 to 1000x750, scale 4 passes (750 and 1000) and
                // scale 8 fails, so the image is decoded at 1000x750.
                if (outHeight <= h && outWidth <= w) {
                    scale = 1
                } else {
                    val sHeight = outHeight / 2
                    val sWidth = outWidth / 2
                    scale = 1
                    while (sHeight / scale >= h && sWidth / scale >= w) {
                        scale *= 2
                    }
                }

                options1.inSampleSize = scale
                // If the full decode fails, the original path is returned.
                val bitmap = BitmapFactory.decodeFile(imagePath, options1) ?: return imagePath
                val file = createScaledImage(
                    bitmap, targetSize.width.toDouble(), targetSize.height.toDouble(),
                    imageQuality, fileName
                )
                val pathFinal = file.path

                // Exif copy failures are only logged, so the resized file is still returned.
                try {
                    CommonTools.copyExif(ExifInterface(imagePath), ExifInterface(pathFinal))
                } catch (ex: Exception) {
                    Log.e("ImageResizer", "Error preserving Exif data on selected image: $ex")
                }
                return file.path
            } catch (e: IOException) {
                // IOException is rethrown unchecked, so callers do not have to declare it.
                throw RuntimeException(e)
            }
        }
        return imagePath
    }

    @Throws(IOException::class)
    fun createScaledImage(
        bitmap: Bitmap, width: Double?, height: Double?, imageQuality: Int,
        imageName: String?
    ): File {
        // With filter false, no bilinear filtering is applied while scaling.
        val scaledBitmap = Bitmap.createScaledBitmap(
            bitmap,
            width!!.toInt(), height!!.toInt(), false
        )
        // The name is "scaled_" plus the source name, so resizing two files with the same name
        // writes to the same cache file.
        val fileName = "/scaled_" + imageName
        val stream = ByteArrayOutputStream()
        val hasAlpha = scaledBitmap.hasAlpha()
        // Images with alpha are written as PNG, where the quality argument has no effect. All
        // other images are written as JPEG at quality [imageQuality].
        if (hasAlpha) {
            Log.d(
                "ImageResizer",
                "image_picker: compressing is not supported for type PNG. Returning the image with original quality"
            )
        }
        scaledBitmap.compress(
            if (hasAlpha) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG,
            imageQuality, stream
        )

        // any must be the Activity whose cache directory receives the file.
        val cacheDir = (any as Activity).cacheDir
        val file = File(cacheDir, fileName)
        // Creates the cache directory if it is missing, so the FileOutputStream below can open the
        // file.
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }
        // use closes the stream even if the write throws.
        FileOutputStream(file).use { it.write(stream.toByteArray()) }
        return file
    }

    @Throws(ClassNotFoundException::class)
    fun consumerClass(): Class<*> {
        // Loads the Consumer interface by name through the ClassLoader in any.
        return (any as ClassLoader).loadClass(
            "java.util.function.Consumer"
        )
    }

    fun storeBundleUri(bundle: Bundle?, name: String?) {
        val container = any as ServiceContainer
        val scheduler = container.scheduler
        // Must run on the worker thread. When the container is restricted, nothing is stored.
        ServiceContainer.checkActive(scheduler)
        scheduler.checkOnWorkerThread()
        if (!container.isRestricted()) {
            val uri: String?
            if (bundle!!.isEmpty()) {
                uri = null
            } else {
                // Example: name "" and the bundle {a="1"} build "auto?a=1".
                val path = if (name!!.isEmpty()) "auto" else name
                val builder = Uri.Builder()
                builder.path(path)
                for (key in bundle.keySet()) {
                    builder.appendQueryParameter(key, bundle.getString(key))
                }
                uri = builder.build().toString()
            }
            if (!TextUtils.isEmpty(uri)) {
                val state = container.persistedState
                ServiceContainer.checkPresent(state)
                // The URI and its timestamp are stored together. hasStoredData and
                // isStoredDataExpired read only the timestamp.
                state.pendingUri.set(uri)
                state.lastTimestamp.set(System.currentTimeMillis())
            }
        }
    }

    fun isStoredDataExpired(): Boolean {
        // With nothing stored, the data never counts as expired.
        if (!hasStoredData()) {
            return false
        }

        val container = any as ServiceContainer
        val now = System.currentTimeMillis()

        val state = container.persistedState
        ServiceContainer.checkPresent(state)
        val age = now - state.lastTimestamp.get()

        val flag = Flags.STORED_URI_MAX_AGE
        // Example: a value stored 5000 ms ago, with a limit setting of 3000, counts as expired.
        return age > container.settings.getLong(null, flag)
    }

    override fun zza(level: Int, message: String?, args: List<Any?>, isService: Boolean, isMonitored: Boolean) {
        val client = any as ServiceClient
        val eventLog = (client.service as ServiceContainer).eventLog
        ServiceContainer.checkActive(eventLog)
        // Picks the log channel for the level and flags.
        val channel = when (level - 1) {
            0 -> eventLog.verbose
            1 -> if (isService) eventLog.serviceError else if (!isMonitored) eventLog.unmonitoredError else eventLog.error
            3 -> eventLog.debug
            4 -> if (isService) eventLog.serviceWarning else if (!isMonitored) eventLog.unmonitoredWarning else eventLog.warning
            else -> eventLog.info
        }
        // One to three args are passed with the message. With none, or more than three, only the
        // message is logged.
        when (args.size) {
            1 -> channel.logArg(args[0], message)
            2 -> channel.logTwoArgs(message, args[0], args[1])
            3 -> channel.logThreeArgs(args[0], args[1], args[2], message)
            else -> channel.log(message)
        }
    }
}
