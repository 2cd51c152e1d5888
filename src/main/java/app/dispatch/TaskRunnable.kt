/*
 * Bundles many unrelated deferred jobs into one Runnable. Each instance captures up to three
 * untyped values and an integer kind. run() casts those values to the types that kind expects and
 * performs one job. The jobs include: forwarding WebView client callbacks over a Flutter message
 * channel; opening a share activity; loading emoji font metadata; delivering quick-login results;
 * posting a share request and routing the outcome to the main thread; ending a view transition;
 * updating a media queue tracker; completing Task sources for Firebase calls; refreshing a list
 * item; scheduling a transport event; and building, serializing, storing and queuing a tracking
 * record. A value of the wrong type for its kind fails with ClassCastException at run time. The
 * secondary constructor alone sets the token that kind 16 reads.
 */
package app.dispatch

import analytics.AnalyticsPlugin
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.fragment.app.A0_2
import auth.AuthAppArgs
import auth.AuthReply
import backends.Backend
import bridge.IntentHandlerService
import bridge.MessageChannel
import channels.ChannelMessenger
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.common.collect.ImmutableList
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.internal.zzaf
import com.google.firebase.messaging.FirebaseMessaging
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener
import com.xingin.xhssharesdk.core.XhsShareActivity
import common.ActivityCallback
import common.AuthUsers
import common.EventStore
import core.AppInitMessage
import core.CorePlugin
import db.EventDao
import db.StoredEvent
import emoji.BackgroundLoader
import emoji.ExecutorLoaderCallback
import emoji.FontMetadataLoader
import errors.InvalidParamsException
import errors.NetworkException
import events.EventContext
import events.EventRecord
import firebase.AppHandle
import http.HttpClient
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry
import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Objects
import java.util.concurrent.ThreadPoolExecutor
import list.ItemBinder
import list.ItemState
import list.ListItem
import logging.ShareLog
import login.ResultCodec
import media.PlayerImpl
import media.QueueUpdater
import messages.BasePoint
import messages.BasePointBuilder
import messages.EventPayload
import messages.EventPayloadBuilder
import messages.SubmitData
import messages.SubmitDataBuilder
import org.json.JSONObject
import output.ProtoWriter
import player.TimelinePeriod
import scheduling.EventScheduler
import sharing.ShareSession
import source.PeriodId
import store.EventDatabase
import support.EmojiConfigs
import support.ErrorCallback
import tasks.PersistTask
import timing.ScheduleToken
import tokens.TokenResult
import tracking.DeviceInfo
import tracking.EventInfo
import tracking.ImeiInfo
import tracking.MacInfo
import tracking.SharedHolder
import tracking.TrackEvent
import tracking.TrackerTag
import tracking.UploadScheduler
import tracking.UserInfo
import tracklog.TrackLog
import uploads.HttpBackend
import util.Helpers
import wire.MessageBuilder
import wire.ProtoMap
import wire.ProtoNames
import wire.StreamEncoder
import work.EventTask

// kind selects which of the tasks below run() performs with the three captured values.
class TaskRunnable(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int,
) : Runnable {
    /**
     * Everything runs on whichever thread calls run(). Kind 6 is the only kind that moves its
     * callbacks elsewhere, posting them to the main thread through Helpers.runOnMain.
     */
    override fun run() {
        when (kind) {
            // Kind 0: first is the WebViewClientImpl whose api supplies the registrar, second the
            // WebView and third the ClientCertRequest. All three are sent together as one list on
            // the onReceivedClientCertRequest pigeon channel.
            0 -> {
                val callback = ResultListener(3)
                val instance = first as WebViewClientImpl
                val viewApi = instance.api
                val viewArg = second as WebView
                val requestArg = third as ClientCertRequest
                val registrar = viewApi.registrar
                // The channel encodes the argument list with this registrar's codec, and the
                // messenger cast fails unless the registrar holds a ChannelMessenger.
                val codec = registrar.codec()
                val messenger = registrar.messenger as ChannelMessenger
                // A new channel is built for each call. The reply goes to ReplyHandler kind 6
                // wrapping a fresh ResultListener(3), so nothing in this method inspects the
                // reply.
                MessageChannel(
                    messenger,
                    codec,
                    null,
                    "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest",
                ).send(listOf(instance, viewArg, requestArg), ReplyHandler(6, callback))
            }
            // Kind 1 follows the same steps as kind 0, but sends a WebResourceRequest on the
            // requestLoading channel and handles the reply with ReplyHandler kind 7.
            1 -> {
                val callback = ResultListener(3)
                val instance = first as WebViewClientImpl
                val viewApi = instance.api
                val webViewArg = second as WebView
                val requestArg = third as WebResourceRequest
                val registrar = viewApi.registrar
                val codec = registrar.codec()
                val messenger = registrar.messenger as ChannelMessenger
                MessageChannel(
                    messenger,
                    codec,
                    null,
                    "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading",
                ).send(listOf(instance, webViewArg, requestArg), ReplyHandler(7, callback))
            }
            2 -> {
                // Kind 2: the activity is reached through a WeakReference, so once it has been
                // collected get() returns null and the open is skipped without any error.
                val weakActivity = ((first as ShareSession).callback as ActivityCallback).activityRef as WeakReference<XhsShareActivity>
                val activity = weakActivity.get()
                activity?.let { xhsActivity ->
                    val action = second as String
                    val uri = third as Uri
                    // The action string from second and the Uri from third are passed on
                    // unchanged.
                    xhsActivity.openXhs(action, uri)
                }
            }
            3 -> {
                // Kind 3: loads emoji font metadata on the executor in third. first supplies the
                // context, and second is told of any failure.
                val instance = first as BackgroundLoader
                val loaderCallback = second as ErrorCallback
                val backgroundExecutor = third as ThreadPoolExecutor

                try {
                    // A null config means no font provider was found. It becomes a
                    // RuntimeException so that the catch below reports it like any other failure.
                    val config = EmojiConfigs.create(instance.context) ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val loader = config.metadataLoader as FontMetadataLoader
                    synchronized(loader.lock) {
                        // The executor is assigned while holding loader.lock, and before load() is
                        // called.
                        loader.executor = backgroundExecutor
                    }
                    // Results of the load go through ExecutorLoaderCallback, which wraps the same
                    // error callback and executor.
                    config.metadataLoader.load(ExecutorLoaderCallback(loaderCallback, backgroundExecutor))
                } catch (throwable: Throwable) {
                    // Any throwable, including a failed cast of metadataLoader, is reported once.
                    // The executor is then shut down, so tasks already queued still finish but new
                    // ones are rejected.
                    loaderCallback.onFailed(throwable)
                    backgroundExecutor.shutdown()
                }
            }
            4 -> {
                // Kind 4: when first is null, run() returns at once and nothing is delivered.
                val listener = first as QuickLoginTokenListener? ?: return
                val token = second as String
                val result = third as JSONObject

                // The JSON result is turned into a string and passed through ResultCodec.encode
                // before it reaches the listener together with the token.
                val encodedResult = ResultCodec.encode(result.toString())
                listener.onGetTokenSuccess(token, encodedResult)
            }
            5 -> {
                // Kind 5: a null listener returns early, as in kind 4.
                val listener = first as QuickLoginPreMobileListener? ?: return
                val token = second as String
                val rawNumber = third as String?
                val phone = if (TextUtils.isEmpty(rawNumber)) "联通无法直接获取掩码" else rawNumber!!

                // A null or empty number is replaced by a fixed placeholder message, so the
                // listener always receives a non-null string. For example, null and "" both yield
                // the placeholder, while "138****0000" is passed through unchanged.
                listener.onGetMobileNumberSuccess(token, phone)
            }
            6 -> {
                // Kind 6: posts the body from second to the URL in first. The ActivityCallback in
                // third gets CallbackTask kind 6 with the response, or kind 7 with the exception,
                // on the main thread.
                val callback = third as ActivityCallback
                var exception: Exception? = null

                // Reading ShareLog.logger may throw one of the three reported exception types. In
                // that case the exception is kept and the else branch reports it without posting
                // anything.
                val logger = try {
                    ShareLog.logger
                } catch (e: IOException) {
                    exception = e
                    null
                } catch (e: NetworkException) {
                    exception = e
                    null
                } catch (e: InvalidParamsException) {
                    exception = e
                    null
                }

                if (exception == null) {
                    val url = first as String

                    try {
                        // Only the start-of-post log call sits in this try. A reported failure
                        // while logging therefore sends the failure callback and returns before
                        // any request is made.
                        logger?.d("XhsShare_NetworkManager", "Post start, url is $url")
                    } catch (e: Exception) {
                        // Only I/O, network and parameter failures are reported; anything else propagates.
                        if (e !is IOException && e !is NetworkException && e !is InvalidParamsException) throw e
                        // Exceptions of any other type were rethrown just above, so exception here
                        // is always an IOException, NetworkException or InvalidParamsException.
                        exception = e
                        ShareLog.logger?.let {
                            val msg = when (exception) {
                                is InvalidParamsException -> "Invalid Params!"
                                is NetworkException -> "Network Error!"
                                else -> "IOException!"
                            }
                            it.w("XhsShare_NetworkManager", msg, exception)
                        }
                        // Each run sends at most one outcome: either success or failure, and none
                        // at all when an exception of another type escapes.
                        Helpers.runOnMain(CallbackTask(7, callback, exception))
                        return
                    }

                    try {
                        // The cast of second happens inside this try. A ClassCastException is not
                        // one of the three reported types, so it escapes run() and no callback is
                        // sent.
                        val postBody = second as PostRequest
                        val responseBody = HttpClient.post(
                            url,
                            postBody.body(),
                        )
                        // The response is logged only when a logger exists, and is then posted to
                        // the main thread as the success result.
                        ShareLog.logger?.d("XhsShare_NetworkManager", "Post end, response is $responseBody")
                        Helpers.runOnMain(CallbackTask(6, callback, responseBody))
                    } catch (e: Exception) {
                        // The same filter as the logging step applies: only the three reported
                        // types become a failure callback.
                        if (e !is IOException && e !is NetworkException && e !is InvalidParamsException) throw e
                        exception = e
                        ShareLog.logger?.let {
                            val msg = when (exception) {
                                is InvalidParamsException -> "Invalid Params!"
                                is NetworkException -> "Network Error!"
                                else -> "IOException!"
                            }
                            it.w("XhsShare_NetworkManager", msg, exception)
                        }
                        Helpers.runOnMain(CallbackTask(7, callback, exception))
                    }
                } else {
                    // This branch is reached only when reading the logger failed. ShareLog.logger
                    // is read again here, and the warning text names the exception type, falling
                    // back to "IOException!".
                    ShareLog.logger?.let {
                        val msg = when (exception) {
                            is InvalidParamsException -> "Invalid Params!"
                            is NetworkException -> "Network Error!"
                            else -> "IOException!"
                        }
                        it.w("XhsShare_NetworkManager", msg, exception)
                    }
                    Helpers.runOnMain(CallbackTask(7, callback, exception))
                }
            }
            7 -> {
                // Kind 7: the transition of the View in second is ended on the container in first
                // before the object in third is used.
                val container = first as ViewGroup
                val fragmentManager = third as androidx.fragment.app.d_2

                container.endViewTransition(second as View)
                fragmentManager.c.a_3.c(fragmentManager)
            }
            8 -> {
                // Kind 8: both int arguments come from third and the two c values from first and
                // second, followed by a false flag.
                val fragment = third as androidx.fragment.app.m_2
                val topFragment = first as A0_2
                val currentFragment = second as A0_2
                val containerId = fragment.o

                androidx.fragment.app.o0_2.a(
                    topFragment.c,
                    currentFragment.c,
                    containerId,
                    fragment.n,
                    false,
                )
            }
            9 -> {
                // Kind 9: the period builder in second is built here, and third is a PeriodId used
                // only when that list is non-empty.
                val instance = first as QueueUpdater
                val periods = (second as ImmutableList.Builder<*>).build()
                val collector = instance.collector
                val player = collector.player

                val queueTracker = collector.queueTracker
                // The tracker keeps its own immutable copy of the built list.
                queueTracker.third = ImmutableList.copyOf(periods)
                // When the list is empty, sixth and seventh keep their earlier values. With
                // periods p0 and p1, sixth becomes p0 and seventh becomes third.
                if (!periods.isEmpty()) {
                    queueTracker.sixth = periods.get(0) as PeriodId
                    queueTracker.seventh = third as PeriodId
                }
                // fifth is computed only while it is still unset, from the player, the new list,
                // sixth and second. A value that is already set is left as it is.
                if (queueTracker.fifth as PeriodId? == null) {
                    queueTracker.fifth = SharedHolder.findCurrentPeriod(
                        player,
                        queueTracker.third as ImmutableList<*>?,
                        queueTracker.sixth as PeriodId?,
                        queueTracker.second as TimelinePeriod?,
                    )
                }
                // The timelines are refreshed last, after the fields above are set, using the
                // player's current timeline.
                queueTracker.updateTimelines(
                    (player as PlayerImpl).currentTimeline(),
                )
            }
            10 -> {
                val instance = first as IntentHandlerService
                val resultIntent = second as Intent
                // Kind 10: the source is completed in finally, so the task finishes with null even
                // when handleIntent throws. That exception still leaves run().
                val completionSource = third as TaskCompletionSource<Any?>

                try {
                    instance.handleIntent(resultIntent)
                } finally {
                    completionSource.setResult(null)
                }
            }
            11 -> {
                // Kind 11: the reference string in second goes to the analytics instance. Success
                // completes the task with null, and any Exception completes it with that exception
                // instead.
                val instance = first as AnalyticsPlugin
                val reference = second as String
                val completionSource = third as TaskCompletionSource<Any?>

                try {
                    val firebaseAnalytics = instance.analytics
                    firebaseAnalytics.a.zzo(reference)
                    completionSource.setResult(null)
                } catch (throwable: Exception) {
                    completionSource.setException(throwable)
                }
            }
            12 -> {
                // Kind 12: fetches an access token for the current user of the app arguments in
                // first, and answers through the AuthReply in second.
                val enabled = third as Boolean?
                val user = AuthUsers.currentUser(first as AuthAppArgs)
                val callback = second as AuthReply

                // Without a current user, the reply receives the no-user error and no token is
                // requested.
                if (user == null) {
                    callback.error(ErrorCallback.noUserError())
                } else {
                    try {
                        // A null third throws NullPointerException here, and the catch turns it
                        // into an error reply.
                        val forceRefresh: Boolean = enabled!!
                        // Tasks.await blocks this thread until the token task completes, and it
                        // throws when called on the main thread, so this kind must run on a
                        // background thread.
                        val result = Tasks.await(
                            FirebaseAuth.getInstance(AppHandle.getInstance((user as zzaf).c)).getAccessToken(
                                user,
                                forceRefresh,
                            ),
                        ) as TokenResult
                        // The token result is converted to a map before the success reply.
                        callback.success(Helpers.tokenResultToMap(result))
                    } catch (throwable: Exception) {
                        callback.error(ErrorCallback.fromException(throwable))
                    }
                }
            }
            13 -> {
                // Kind 13: stores the text on the item state, caches the item's snapshot under its
                // position, then refreshes the controller.
                val reference = (first as ItemBinder).reference
                val text = second as String
                val state = reference.target as ItemState
                state.text = text

                val item = third as ListItem
                val snapshot = item.snapshot()
                val controller = state.controller
                // A null snapshot leaves the cache and the dirty flag untouched, but refresh()
                // still runs.
                if (snapshot != null) {
                    val registry = controller.registry
                    val position = item.position()
                    registry.cache.itemsByPosition.put(position, snapshot)
                    controller.dirty = true
                }
                controller.refresh()
            }
            14 -> {
                // Kind 14: builds an AppInitMessage for the app in second and completes the task
                // in third. first is not read.
                val app = second as AppHandle
                val completionSource = third as TaskCompletionSource<Any?>
                val registry = CorePlugin.registry

                try {
                    // checkNotDeleted runs before the name is read and again before the options
                    // are read. A deleted app throws, and the task fails with that exception.
                    app.checkNotDeleted()
                    val appName = app.name
                    app.checkNotDeleted()
                    val options = CorePlugin.toOptionsMessage(app.options)
                    val dataCollectionEnabled = app.isDataCollectionEnabled()

                    // Blocks until the plugin constants registered for this app are gathered.
                    val pluginConstants =
                        Tasks.await(
                            FlutterFirebasePluginRegistry.getPluginConstantsForFirebaseApp(app),
                        )

                    val builder = AppInitMessage()
                    // A null name or null constants throw IllegalStateException inside the try, so
                    // the task fails instead of completing with a partial message.
                    if (appName == null) {
                        throw IllegalStateException("Nonnull field \"name\" is null.")
                    }
                    builder.name = appName
                    builder.options = options
                    builder.dataCollectionEnabled = dataCollectionEnabled
                    if (pluginConstants == null) {
                        throw IllegalStateException("Nonnull field \"pluginConstants\" is null.")
                    }
                    builder.pluginConstants = pluginConstants
                    completionSource.setResult(builder)
                } catch (throwable: Exception) {
                    completionSource.setException(throwable)
                }
            }
            15 -> {
                // Kind 15: sets the messaging flag from the "enabled" argument and completes with
                // a one-entry map.
                val arguments = second as Map<String, Any?>
                val completionSource = third as TaskCompletionSource<Any?>

                try {
                    val messaging = FirebaseMessaging.getInstance()
                    val enabled = arguments["enabled"]
                    // A missing or null "enabled" throws NullPointerException and a non-Boolean
                    // value fails the cast; either way the task fails.
                    Objects.requireNonNull(enabled)
                    messaging.i(enabled as Boolean)

                    val response =
                        ArrayMap<String, Any?>(0).apply {
                            // The single entry under isAutoInitEnabled is read back from
                            // messaging.e.b() after the setting call.
                            put("isAutoInitEnabled", messaging.e.b())
                        }
                    completionSource.setResult(response)
                } catch (throwable: Exception) {
                    completionSource.setException(throwable)
                }
            }
            16 -> {
                // Kind 16: created by the secondary constructor. It looks up the event's backend
                // by name and persists the decorated record.
                val event = second as EventContext
                val backendName = event.backendName
                val record = third as EventRecord
                val runner = first as EventScheduler

                val logger = EventScheduler.logger
                try {
                    // With no backend registered under the name, a warning is logged, the token is
                    // told and the event is not persisted.
                    val backend: Backend? = runner.backendRegistry.lookup(backendName)
                    if (backend == null) {
                        val error = "Transport backend '$backendName' is not registered"
                        logger.warning(error)
                        token?.onSchedule(IllegalArgumentException(error))
                    } else {
                        // The backend decorates the record, and the result is persisted inside
                        // runCritical through PersistTask kind 6.
                        val encodedEvent = (backend as HttpBackend).decorate(record)
                        (runner.guard as EventDatabase).runCritical(PersistTask(runner, event, encodedEvent, 6))
                    }
                } catch (throwable: Exception) {
                    // Any Exception, including a failed cast of the backend or the guard, is only
                    // logged here; the token is not told.
                    logger.warning(
                        "Error scheduling event ${throwable.message}",
                    )
                }
            }
            else -> {
                // Any other kind: builds a tracking record from the event in second and the info
                // in third, serializes it, stores it and queues it for upload.
                val instance = first as SharedHolder
                val eventInfo = third as EventInfo?
                val platformBody = second as TrackEvent?
                val eventEntity = SharedHolder(platformBody, eventInfo)

                // The holder built just above supplies the data read below: device info in second,
                // user in third, IMEI in fourth, event info in fifth, MAC in sixth and the track
                // event in seventh.
                TrackLog.debug("%s ,track() TrackerEvent=%s", instance.fifth as TrackerTag?, eventEntity)
                val builder: MessageBuilder = BasePoint.DEFAULT_INSTANCE.createBuilder() as BasePointBuilder
                val userInfoBody = eventEntity.third as UserInfo
                // Every write to builder.instance follows its own copyOnWrite call, and this
                // pattern repeats for each field below.
                builder.copyOnWrite()
                (builder.instance as BasePoint).userType = userInfoBody.userType
                // Nullable strings are written as "" and numeric values through toString(), so
                // every string field gets a non-null value.
                builder.copyOnWrite()
                (builder.instance as BasePoint).userName = userInfoBody.userName ?: ""
                builder.copyOnWrite()
                (builder.instance as BasePoint).accountId = userInfoBody.accountId.toString()
                builder.copyOnWrite()
                (builder.instance as BasePoint).userRemark = ""
                builder.copyOnWrite()
                (builder.instance as BasePoint).userLabel = ""
                val trackEventBody = eventEntity.seventh as TrackEvent
                // The category is stored by the name ProtoNames gives it, not as a number.
                val categoryName = ProtoNames.nameOf(trackEventBody.category)
                builder.copyOnWrite()
                (builder.instance as BasePoint).category = categoryName
                val deviceInfoBody = eventEntity.second as DeviceInfo
                builder.copyOnWrite()
                (builder.instance as BasePoint).deviceModel = deviceInfoBody.deviceModel ?: ""
                builder.copyOnWrite()
                (builder.instance as BasePoint).platform = "Android"
                builder.copyOnWrite()
                (builder.instance as BasePoint).osVersion = deviceInfoBody.osVersion ?: ""
                builder.copyOnWrite()
                (builder.instance as BasePoint).sdkVersion = deviceInfoBody.sdkVersion.toString()
                builder.copyOnWrite()
                (builder.instance as BasePoint).deviceRemark = ""
                builder.copyOnWrite()
                (builder.instance as BasePoint).deviceFlag = 0
                builder.copyOnWrite()
                (builder.instance as BasePoint).manufacturer = deviceInfoBody.manufacturer ?: ""
                builder.copyOnWrite()
                (builder.instance as BasePoint).brand = deviceInfoBody.brand ?: ""
                builder.copyOnWrite()
                (builder.instance as BasePoint).deviceFlag = 0
                val imeiInfoBody = eventEntity.fourth as ImeiInfo
                builder.copyOnWrite()
                (builder.instance as BasePoint).imei = imeiInfoBody.imei ?: ""
                builder.copyOnWrite()
                (builder.instance as BasePoint).imsi = imeiInfoBody.imsi ?: ""
                val macInfoBody = eventEntity.sixth as MacInfo
                builder.copyOnWrite()
                (builder.instance as BasePoint).macAddress = macInfoBody.macAddress ?: ""
                builder.copyOnWrite()
                (builder.instance as BasePoint).ipAddress = macInfoBody.ipAddress ?: ""
                builder.copyOnWrite()
                (builder.instance as BasePoint).userId = userInfoBody.userId ?: ""
                val eventInfoBody = eventEntity.fifth as EventInfo
                builder.copyOnWrite()
                (builder.instance as BasePoint).eventName = eventInfoBody.eventName ?: ""
                builder.copyOnWrite()
                (builder.instance as BasePoint).eventDetail = eventInfoBody.eventDetail ?: ""
                val eventLevel = eventInfoBody.level
                // Only levels 1 and 2 are accepted, and they are copied unchanged. Any other level
                // throws NullPointerException, which leaves run() before anything is stored.
                val bpEventLevel =
                    if (eventLevel == 1) {
                        1
                    } else if (eventLevel == 2) {
                        2
                    } else {
                        throw NullPointerException()
                    }
                builder.copyOnWrite()
                (builder.instance as BasePoint).level = bpEventLevel

                val basePoint = builder.build() as BasePoint
                val platformBuilder: MessageBuilder = EventPayload.DEFAULT_INSTANCE.createBuilder() as EventPayloadBuilder
                platformBuilder.copyOnWrite()
                (platformBuilder.instance as EventPayload).priority = trackEventBody.priority

                val networkType = trackEventBody.networkType
                // A networkType of 0 leaves the field unset. Values 1 to 5 map to 0 to 4, and 6
                // maps to -1; for example 3 becomes 2. Any other value throws
                // NullPointerException.
                if (networkType != 0) {
                    platformBuilder.copyOnWrite()
                    val networkCode =
                        if (networkType == 1) {
                            0
                        } else if (networkType == 2) {
                            1
                        } else if (networkType == 3) {
                            2
                        } else if (networkType == 4) {
                            3
                        } else if (networkType == 5) {
                            4
                        } else if (networkType == 6) {
                            -1
                        } else {
                            throw NullPointerException()
                        }
                    (platformBuilder.instance as EventPayload).networkType = networkCode
                }

                platformBuilder.copyOnWrite()
                (platformBuilder.instance as EventPayload).eventId = trackEventBody.eventId ?: ""
                platformBuilder.copyOnWrite()
                (platformBuilder.instance as EventPayload).time = trackEventBody.time
                platformBuilder.copyOnWrite()
                (platformBuilder.instance as EventPayload).label = trackEventBody.label

                val customProperties = trackEventBody.properties
                platformBuilder.copyOnWrite()
                val customMap = (platformBuilder.instance as EventPayload).properties
                // A properties map that is not mutable is replaced before putAll by a new
                // ProtoMap, which copies the existing entries when there are any.
                if (!customMap.mutable) {
                    (platformBuilder.instance as EventPayload).properties =
                        if (customMap.isEmpty()) ProtoMap() else ProtoMap(customMap)
                }
                (platformBuilder.instance as EventPayload).properties.putAll(customProperties)

                val platformInfo = platformBuilder.build() as EventPayload

                // The submit message wraps both the finished payload and the base point.
                val submitBuilder: MessageBuilder = SubmitData.DEFAULT_INSTANCE.createBuilder() as SubmitDataBuilder
                submitBuilder.copyOnWrite()
                (submitBuilder.instance as SubmitData).payload = platformInfo
                submitBuilder.copyOnWrite()
                (submitBuilder.instance as SubmitData).basePoint = basePoint

                val submitData = submitBuilder.build() as SubmitData
                // The record is encoded into memory. A failure while creating the writer or while
                // writing is printed and ignored, so payloadBytes may be empty or incomplete.
                val payloadOutput = ByteArrayOutputStream()
                var protoWriter: ProtoWriter? = null

                try {
                    protoWriter = ProtoWriter(StreamEncoder(payloadOutput))
                } catch (exception: FileNotFoundException) {
                    exception.printStackTrace()
                }

                protoWriter?.let {
                    try {
                        it.write(submitData)
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                    }
                }

                val payloadBytes = payloadOutput.toByteArray()
                // Storage and upload happen only when second is non-null; otherwise the encoded
                // bytes are dropped.
                platformBody?.let { trackEvent ->
                    ProtoNames.nameOf(trackEvent.category)

                    val dispatcher = instance.sixth as EventStore
                    val trackerId = trackEvent.eventId
                    // The row is built with id -1 and a null last field. An insert result of zero
                    // or more counts as stored.
                    val storedEvent = StoredEvent(-1L, trackerId, payloadBytes, null)
                    val inserted = (dispatcher.dao as EventDao).insert(storedEvent)
                    if (inserted >= 0L) {
                        TrackLog.debug(
                            "%s, store() success eventId=%s",
                            dispatcher.tag as TrackerTag?,
                            trackerId,
                        )
                    } else {
                        TrackLog.debug(
                            "%s, store() fail eventId=%s",
                            dispatcher.tag as TrackerTag?,
                            trackerId,
                        )
                    }

                    // A stored event queues QueueTask kind 22. A failed insert with category 0
                    // throws NullPointerException; otherwise the same bytes are handed to
                    // EventTask kind 15 on the same executor.
                    if (inserted >= 0L) {
                        val worker = instance.seventh as UploadScheduler
                        worker.executor.execute(
                            QueueTask(worker, 22),
                        )
                    } else if (trackEvent.category == 0) {
                        throw NullPointerException()
                    } else {
                        val fallback = instance.seventh as UploadScheduler
                        val fallbackEvent =
                            StoredEvent(
                                -1L,
                                trackEvent.eventId,
                                payloadBytes,
                                null,
                            )
                        fallback.executor.execute(
                            EventTask(15, fallback, fallbackEvent),
                        )
                    }
                }
            }
        }
    }

    /**
     * Null unless the four-argument constructor set it; kind 16 skips the call when it is null.
     */
    private var token: ScheduleToken? = null

    /**
     * The token is told when the backend is not registered. The record becomes third, and kind 16
     * makes run() schedule the event through the runner.
     */
    constructor(
        runner: EventScheduler,
        event: EventContext,
        token: ScheduleToken,
        record: EventRecord,
    ) : this(runner, event, record, 16) {
        // The secondary constructor body runs after the primary constructor and this property's
        // initializer, so the null default does not overwrite this value.
        this.token = token
    }
}
