/*
 * A single adapter class that implements many callback interfaces and sends each callback to the
 * object held in target, cast to the type that callback needs. The constructors fix the role: a
 * weak reference to a share activity (kind 25), a copy-on-write list (kind 24), a null target, or
 * a mouse-cursor channel handler (kind 13). Each method assumes target already holds its matching
 * type. Calling a callback meant for another role throws ClassCastException, or
 * NullPointerException when target is null. Results go back through target or through passed-in
 * result objects, task sources and receivers, while kind only switches the two menu callbacks.
 */
package app.plugin

import android.app.Activity
import android.app.BroadcastOptions
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.Window

import androidx.activity.result.ActivityResult
import androidx.appcompat.widget.Toolbar
import androidx.profileinstaller.ProfileInstallReceiver

import com.android.billingclient.api.ProxyBillingActivityV2
import com.bun.miitmdid.interfaces.IPermissionCallbackListener
import com.google.android.gms.common.internal.TelemetryData
import com.google.android.gms.internal.base.zaa
import com.google.android.gms.internal.base.zac
import com.google.android.gms.internal.play_billing.zze
import com.google.android.gms.tasks.TaskCompletionSource
import com.tencent.mm.opensdk.channel.a_2
import com.xingin.xhssharesdk.core.XhsShareActivity
import com.xingin.xhssharesdk.core.XhsShareSdk
import com.xingin.xhssharesdk.log.IShareLogger

import java.io.IOException
import java.io.Serializable
import java.lang.ref.WeakReference
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.security.Provider
import java.security.Security
import java.util.EnumMap
import java.util.concurrent.CopyOnWriteArrayList

import org.json.JSONException
import org.json.JSONObject

/**
 * 同时实现多种 SDK 回调接口的适配器：回调转发给 target 这个宿主对象，
 * 菜单回调按 kind 区分行为。
 */
class MultiCallbackAdapter(
    @JvmField var target: Any?,
    @JvmField val kind: Int,
) : IShareLogger, H3.i_2, com.google.android.gms.common.api.internal.v_2, f.a, IPermissionCallbackListener, h7.f_2, com.google.android.gms.common.internal.e_2, w0.i_2, f3.M0, h7.p_2, h2.k_2, m.l_2, io.flutter.plugin.editing.a, o1.a, q4.m_2, D6.a {

    companion object {
        /**
         * Volatile makes the latest assigned adapter visible to other threads without locking.
         */
        @Volatile
        @JvmField
        var instance: MultiCallbackAdapter? = null
    }

    /**
     * Leaves target null, so only callbacks that never read target, such as a and l, can run on
     * this instance.
     */
    constructor(kind: Int) : this(null, kind)

    /**
     * Holds the activity through a WeakReference so the adapter does not keep it alive; n unwraps
     * it and skips delivery once it has been collected.
     */
    constructor(activity: XhsShareActivity) : this(WeakReference(activity), 25)

    /** 建立 “flutter/mousecursor” 频道并注册处理器 */
    constructor(executor: Y6.b_2) : this(null, 13) {
        // Registers the handler during construction, so it exists as soon as the constructor
        // returns; the handler gets this adapter and the same kind 13.
        h7.r_2(executor, "flutter/mousecursor", h7.x.a, null).b(PluginHandler(this, 13))
    }

    /** target 为线程安全的列表 */
    constructor() : this(CopyOnWriteArrayList<Any?>(), 24)

    /**
     * Turns a binder into an e2.c_2. A null binder gives null, and a binder whose local interface
     * already is an e2.c_2 is returned as is. Any other binder is wrapped in a new e2.a that keeps
     * it in field a for the transact in o.
     */
    override fun a(binder: IBinder?): Any? {
        val manager: e2.c_2?
        if (binder == null) {
            manager = null
        } else {
            val queryLocalInterface = binder.queryLocalInterface("com.coolpad.deviceidsupport.IDeviceIdManager")
            // queryLocalInterface returns non-null only for an object in this process; the type
            // check still guards against a local object of another type.
            if (queryLocalInterface != null && queryLocalInterface is e2.c_2) {
                manager = queryLocalInterface
            } else {
                val proxy = e2.a()
                proxy.a = binder
                manager = proxy
            }
        }
        return manager
    }

    override fun accept(o: Any?, o2: Any?) {
        // Writes the TelemetryData held in target into a parcel from the service, hands it to zad
        // with code 1, and completes the task with null at once. If a cast or zad throws first,
        // the task is never completed.
        val client: com.google.android.gms.common.internal.f_2 = o as N2.c_2
        @Suppress("UNCHECKED_CAST")
        val source = o2 as TaskCompletionSource<Any?>
        val service: zaa = client.getService() as N2.a
        val parcel = service.zaa()
        zac.zac(parcel, target as TelemetryData)
        service.zad(1, parcel)
        source.setResult(null)
    }

    override fun b(s: String?, handler: h7.d_2?) {
        (target as Y6.i_2).k(s, handler, null)
    }

    override fun c(resultCode: Int, serializable: Serializable?) {
        // Maps the code to a name for the log; 9 and any code above 11 give an empty string.
        val str = when (resultCode) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        // Codes 6, 7 and 8 log at error level with the serializable passed as the throwable, so it
        // must be a Throwable or null there; for example code 7 logs RESULT_IO_EXCEPTION with its
        // exception.
        if (resultCode != 6 && resultCode != 7 && resultCode != 8) {
            Log.d("ProfileInstaller", str)
        } else {
            Log.e("ProfileInstaller", str, serializable as Throwable?)
        }
        (target as ProfileInstallReceiver).setResultCode(resultCode)
    }

    override fun d(tag: String?, message: String?) {
        // Forwards only while logging is enabled on target's c; i, v, w and e below use the same
        // gate.
        val sdk = target as E6.f_2
        if (sdk.c.isEnableLog) {
            sdk.c.shareLogger.d(tag, message)
        }
    }

    override fun e(tag: String?, message: String?, throwable: Throwable?) {
        val sdk = target as E6.f_2
        if (sdk.c.isEnableLog) sdk.c.shareLogger.e(tag, message, throwable)
    }

    override fun f(o: Any?) {
        // Derives a billing response code from the returned intent, reports it with the intent's
        // extras, logs any unexpected outcome, and always finishes the activity.
        val activityResult = o as ActivityResult
        val proxyBillingActivityV2 = target as ProxyBillingActivityV2
        val intent = activityResult.data
        val responseCode = zze.zzf(intent, "ProxyBillingActivityV2").responseCode
        // With no receiver set, nothing is sent, but the logging and finish below still run.
        val resultReceiver = proxyBillingActivityV2.c
        if (resultReceiver != null) {
            resultReceiver.send(responseCode, intent?.extras)
        }
        val resultCode = activityResult.resultCode
        // Any result code other than RESULT_OK, or a non-zero billing code, is logged.
        // The activity finishes in every case.
        if (resultCode != Activity.RESULT_OK || responseCode != 0) {
            zze.zzl(
                "ProxyBillingActivityV2",
                "Alternative billing only dialog finished with resultCode $resultCode and billing's responseCode: $responseCode"
            )
        }
        proxyBillingActivityV2.finish()
    }

    /**
     * Passes the message and reply straight to target; j below makes the same call with a null
     * reply.
     */
    override fun g(s: String?, byteBuffer: ByteBuffer?, reply: h7.e_2?) {
        (target as Y6.i_2).g(s, byteBuffer, reply)
    }

    override fun h(task: w0.k_2?, timeMs: Long, durationMs: Long, flag: Boolean) {
        // The boolean flag is ignored; only the loadable, time and duration reach y.
        val loadable = task as w0.r_2?
        (target as f0.f_2).y(loadable, timeMs, durationMs)
    }

    override fun i(tag: String?, message: String?) {
        val sdk = target as E6.f_2
        if (sdk.c.isEnableLog) {
            sdk.c.shareLogger.i(tag, message)
        }
    }

    override fun j(s: String?, byteBuffer: ByteBuffer?) {
        (target as Y6.i_2).g(s, byteBuffer, null)
    }

    override fun k(s: String?, handler: h7.d_2?, taskQueue: com.xiaomi.push.service.r0_2?) {
        (target as Y6.i_2).k(s, handler, taskQueue)
    }

    override fun l() {
        // Does not read target, so it works on an instance of any kind.
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    override fun m(menu: m.n_2) {
        when (kind) {
            // Kind 16: when n() on the nested a.a_3 returns true, the panel is closed with id 108.
            // Otherwise the menu is opened with 108 only if onPreparePanel for the options panel
            // returns true.
            16 -> {
                val actionBar = target as i.I_2
                val overflowShowing = actionBar.a.a_3.n()
                val callback = actionBar.b
                if (overflowShowing) {
                    callback.onPanelClosed(108, menu)
                } else if (callback.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu)) {
                    callback.onMenuOpened(108, menu)
                }
            }
            else -> {
                // Other kinds treat target as a Toolbar. onPrepareMenu runs unless a presenter
                // exists and its f() returns true, and the menu is then passed to j0 when j0 is
                // set.
                val toolbar = target as Toolbar
                val presenter = toolbar.a_3.t
                if (presenter == null || !presenter.f()) {
                    toolbar.G.onPrepareMenu(menu)
                }
                toolbar.j0?.m(menu)
            }
        }
    }

    override fun n(result: I6.b_2) {
        // get() returns null once the activity has been collected, and then the result is dropped.
        val activity = (target as WeakReference<*>).get() as XhsShareActivity?
        val expectedId = if (XhsShareSdk.a_3 != null) XhsShareSdk.a_3.a() else ""
        // A result is delivered only when its d equals the expected id, and the receiver is
        // unregistered right after delivery.
        if (activity != null && TextUtils.equals(result.d, expectedId)) {
            activity.handleShareResultFromXhs(result)
            activity.unregisterShareResultReceiver()
        }
    }

    @Throws(RemoteException::class)
    override fun o(o: Any?): Any? {
        // Asks the manager over its binder: writes the descriptor and target's package name, sends
        // code 2, and lets readException rethrow a remote failure.
        val manager = o as e2.c_2?
        return if (manager != null) {
            val packageName = (target as h2.c_2).c.packageName
            // Requires the e2.a wrapper from a, because the raw binder is read from its field a.
            val proxy = manager as e2.a
            val data = Parcel.obtain()
            val reply = Parcel.obtain()
            try {
                data.writeInterfaceToken("com.coolpad.deviceidsupport.IDeviceIdManager")
                data.writeString(packageName)
                proxy.a.transact(2, data, reply, 0)
                reply.readException()
                // The string read here is the method's result, since the try block is the if
                // branch's last expression. The finally block recycles both parcels even when
                // transact or readException throws.
                reply.readString()
            } finally {
                reply.recycle()
                data.recycle()
            }
        } else {
            null
        }
    }

    override fun onAskAgain(askAgainPermissions: List<String>) {
        (target as Q5.a).invoke(false, askAgainPermissions)
    }

    override fun onDenied(deniedPermissions: List<String>) {
        (target as Q5.a).invoke(false, deniedPermissions)
    }

    override fun onGranted(grantedPermissions: Array<String>) {
        // asList gives a fixed-size list view of the array, so all three callbacks hand target the
        // same list shape.
        val list = grantedPermissions.asList()
        (target as Q5.a).invoke(true, list)
    }

    override fun onMethodCall(call: h7.o_2, result: h7.q) {
        val channel = target as E6.d_2
        // With no handler installed, the method returns without calling result, so the caller gets
        // no reply.
        if (channel.a_3 == null) {
            return
        }
        when (call.a) {
            "SensitiveContent.getContentSensitivity" -> try {
                val contentSensitivity = (channel.a_3 as SensitiveContentHandler).getContentSensitivity()
                // Values 0 to 2 pass through unchanged, and any other value is reported as 3; for
                // example 5 is sent as 3.
                val contentSensitivityIndex = when (contentSensitivity) {
                    0 -> 0
                    1 -> 1
                    2 -> 2
                    else -> 3
                }
                result.success(contentSensitivityIndex)
            } catch (e3: IllegalStateException) {
                result.error("error", e3.message, null)
            } catch (e3: IllegalArgumentException) {
                result.error("error", e3.message, null)
            }

            "SensitiveContent.setContentSensitivity" -> {
                // A non-Int argument throws ClassCastException here, before the try, so the
                // catches below do not turn it into an error reply.
                val contentSensitivityIndex = call.b as Int
                try {
                    val sensitiveContentSetter = channel.a_3 as SensitiveContentHandler
                    // Unlike the getter, an index outside 0 to 2 is rejected with
                    // IllegalArgumentException, which becomes an error reply.
                    val contentSensitivity = when (contentSensitivityIndex) {
                        0 -> 0
                        1 -> 1
                        2 -> 2
                        else -> throw IllegalArgumentException(
                            "contentSensitivityIndex $contentSensitivityIndex not known to the SensitiveContentChannel."
                        )
                    }
                    sensitiveContentSetter.setContentSensitivity(contentSensitivity)
                    result.success(null)
                } catch (e3: IllegalStateException) {
                    result.error("error", e3.message, null)
                } catch (e3: IllegalArgumentException) {
                    result.error("error", e3.message, null)
                }
            }

            "SensitiveContent.isSupported" -> {
                // Reports support only from API level 35 on.
                val isSupported = Build.VERSION.SDK_INT >= 35
                result.success(isSupported)
            }

            else -> result.notImplemented()
        }
    }

    override fun p(
        task: w0.k_2,
        timeMs: Long,
        durationMs: Long,
        iOException: IOException,
        errorCount: Int
    ): h1.e_2 {
        // On a load error, reports the event, data type and exception through q, passes the
        // exception to z, and returns w0.o_2.e whatever the errorCount.
        val loadable = task as w0.r_2
        val owner = target as f0.f_2
        val eventInfo = s0.s_2(durationMs)
        val dataType = loadable.c
        owner.q.g(eventInfo, dataType, iOException, true)
        owner.z(iOException)
        return w0.o_2.e
    }

    override fun q(options: h7.m_2?): com.xiaomi.push.service.r0_2? =
        (target as Y6.i_2).q(options)

    /** 按配置调度 mipush 附加任务 */
    fun scheduleJob(config: com.xiaomi.push.service.I_2, scheduler: PushJobScheduler, periodic: Boolean) {
        // 配置项 1 开启时才调度
        if (config.z(1, true)) {

            // 生成任务
            val job = ExtraPrefsJob()
            // target must be a Context here. The job gets that context, its private mipush_extra
            // preferences (mode 0) and settings built from it.
            val context = target as Context
            job.context = context
            job.preferences = context.getSharedPreferences("mipush_extra", 0)
            job.settings = com.xiaomi.push.service.I_2.w(context)

            // 周期调度（间隔取配置项 2）或单次调度
            if (periodic) {
                // The interval is config item 2, defaulting to 86400, raised to at least 60; for
                // example 30 becomes 60, while 3600 stays 3600.
                scheduler.schedulePeriodic(job, config.v(2, 86400).coerceAtLeast(60), 0)  // 间隔至少为 60
            } else {
                scheduler.schedule(job, 0)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun s(): Any {
        // Builds an empty EnumMap for the key type of the parameterized type in target. A raw
        // type, or a key that is not a plain Class, throws o4.n_2.
        val type = target as Type
        if (type !is ParameterizedType) {
            throw o4.n_2("Invalid EnumMap type: $type")
        }
        // Only the first type argument is used; for a type such as EnumMap<Color, String> the key
        // class is Color.
        val keyType = type.actualTypeArguments[0]
        if (keyType !is Class<*>) {
            throw o4.n_2("Invalid EnumMap type: $type")
        }
        // 泛型在运行时被擦除，此处的枚举类型仅用于通过编译
        return EnumMap<Thread.State, Any?>(keyType as Class<Thread.State>)
    }

    override fun v(tag: String?, message: String?) {
        // Same enable gate as d, at verbose level.
        val sdk = target as E6.f_2
        if (sdk.c.isEnableLog) {
            sdk.c.shareLogger.v(tag, message)
        }
    }

    override fun w(tag: String?, message: String?, throwable: Throwable?) {
        // Same enable gate as d, at warning level with the throwable.
        val sdk = target as E6.f_2
        if (sdk.c.isEnableLog) {
            sdk.c.shareLogger.w(tag, message, throwable)
        }
    }

    override fun d(responseCode: Int, iOException: IOException?, body: ByteArray?) {
        // Handles a deferred deep link response. Codes 200, 204 and 304 count as answers; any
        // other code logs the failure and stops, so 500 logs and returns.
        val service = target as f3.i0_2
        val log = service.f
        val status: Int
        if (responseCode != 200 && responseCode != 204) {
            if (responseCode != 304) {
                f3.i0_2.l(log)
                log.i.c(
                    "Network Request for Deferred Deep Link failed. response, exception",
                    responseCode, iOException
                )
                return
            }
            // The status value only feeds the failure log below.
            status = 304
        } else {
            status = responseCode
        }
        // An accepted code still counts as a failure when an exception came with it.
        if (iOException != null) {
            f3.i0_2.l(log)
            log.i.c(
                "Network Request for Deferred Deep Link failed. response, exception",
                status, iOException
            )
            return
        }
        val storage = service.e
        f3.i0_2.j(storage)
        // Sets the flag through storage.t before the body is read, so it is set even when the body
        // is empty or cannot be parsed.
        storage.t.b(true)
        if (body != null && body.isNotEmpty()) {
            try {
                val json = JSONObject(String(body))
                val deepLink = json.optString("deeplink", "")
                if (TextUtils.isEmpty(deepLink)) {
                    f3.i0_2.l(log)
                    log.m.a("Deferred Deep Link is empty.")
                    return
                }
                val gclid = json.optString("gclid", "")
                val gbraidParam = json.optString("gbraid", "")
                val gadSourceParam = json.optString("gad_source", "")
                // A missing timestamp reads as 0.0.
                val timestamp = json.optDouble("timestamp", 0.0)
                val bundle = Bundle()
                val utils = service.i
                f3.i0_2.j(utils)
                val utilsOwner = utils.a_3 as f3.i0_2
                if (!TextUtils.isEmpty(deepLink)) {
                    val context = utilsOwner.a_3
                    val queryIntentActivities = context.packageManager.queryIntentActivities(
                        Intent("android.intent.action.VIEW", Uri.parse(deepLink)), 0
                    )
                    // 仅当有应用能打开该深度链接时才记录并保存
                    if (queryIntentActivities != null && !queryIntentActivities.isEmpty()) {
                        if (!TextUtils.isEmpty(gbraidParam)) {
                            bundle.putString("gbraid", gbraidParam)
                        }
                        if (!TextUtils.isEmpty(gadSourceParam)) {
                            bundle.putString("gad_source", gadSourceParam)
                        }
                        // gclid is always written, even when empty, while gbraid and gad_source
                        // are written only when set; _cis is fixed to ddp.
                        bundle.putString("gclid", gclid)
                        bundle.putString("_cis", "ddp")
                        // The _cmp event is logged before the link is saved, so it is recorded
                        // even if the save below fails.
                        service.m.B("auto", "_cmp", bundle)
                        if (TextUtils.isEmpty(deepLink)) {
                            return
                        }
                        try {
                            val edit = context.getSharedPreferences("google.analytics.deferred.deeplink.prefs", 0).edit()
                            edit.putString("deeplink", deepLink)
                            // Preferences have no double type, so the raw bit pattern is stored as
                            // a long; readers must convert it back with longBitsToDouble.
                            edit.putLong("timestamp", java.lang.Double.doubleToRawLongBits(timestamp))
                            // commit writes synchronously; a false result returns before the
                            // broadcast, so no broadcast follows an unsaved link.
                            if (!edit.commit()) {
                                return
                            }
                        } catch (r2: RuntimeException) {
                            val ownerLog = utilsOwner.f
                            f3.i0_2.l(ownerLog)
                            ownerLog.f.b(r2, "Failed to persist Deferred Deep Link. exception")
                            return
                        }
                        val intent = Intent("android.google.analytics.action.DEEPLINK_ACTION")
                        val broadcastContext = utilsOwner.a_3
                        // Below API 34 a plain broadcast is sent; from 34 on it goes through a_2
                        // with options built from BroadcastOptions.makeBasic.
                        if (Build.VERSION.SDK_INT < 34) {
                            broadcastContext.sendBroadcast(intent)
                            return
                        }
                        a_2.m(broadcastContext, intent, a_2.f(BroadcastOptions.makeBasic()).toBundle())
                        return
                    }
                }
                // Reached when no activity can open the link; logs the gclid, gbraid and link.
                f3.i0_2.l(log)
                log.i.d(gclid, gbraidParam, deepLink, "Deferred Deep Link validation failed. gclid, gbraid, deep link")
            } catch (e3: JSONException) {
                f3.i0_2.l(log)
                // Malformed JSON is logged, and nothing is saved or broadcast.
                log.f.b(e3, "Failed to parse the Deferred Deep Link response. exception")
            }
            return
        } else {
            f3.i0_2.l(log)
            log.m.a("Deferred Deep Link response empty.")
            return
        }
    }

    /**
     * Kind 16 never handles the item. Other kinds delegate to the toolbar's j0 and treat a missing
     * j0 as not handled.
     */
    override fun e(menu: m.n_2, menuItem: MenuItem): Boolean = when (kind) {
            16 -> {
                false
            }
            else -> (target as Toolbar).j0?.e(menu, menuItem) == true
        }

    @Throws(GeneralSecurityException::class)
    override fun i(s: String): Any? {
        // Tries the installed providers in this fixed order and returns the first result from
        // target's c; names that are not installed are skipped.
        val providerNames = arrayOf("GmsCore_OpenSSL", "AndroidOpenSSL", "Conscrypt")
        val providers = ArrayList<Provider>()
        for (index in 0..2) {
            Security.getProvider(providerNames[index])?.let { provider ->
                providers.add(provider)
            }
        }
        var e: Exception? = null

        for (provider in providers) {
            try {
                return (target as H3.k_2).c(s, provider)
            } catch (e2: Exception) {
                // Keeps the first failure as the cause. If no provider is installed, the exception
                // below has no cause.
                if (e == null) {
                    e = e2
                }
            }
        }
        throw GeneralSecurityException("No good Provider found.", e)
    }

    override fun v(task: w0.k_2, timeMs: Long, durationMs: Long) {
        val loadable = task as w0.r_2
        val owner = target as f0.f_2
        val eventInfo = s0.s_2(durationMs)
        owner.q.d(eventInfo, loadable.c)
        // Sets Y_3 to the loadable's f minus timeMs; for example f 10000 and timeMs 2500 give
        // 7500. f must hold a Long, or the cast throws.
        owner.Y_3 = (loadable.f as Long) - timeMs
        owner.A(true)
    }
}
