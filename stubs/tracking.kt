// Stand-in for the tracker's data sources, events, tags and upload worker; SharedHolder is both the tracker's slot
// holder and media3's queue tracker, as the callers use it.
package tracking

import android.os.Build
import com.google.common.collect.ImmutableList
import db.StoredEvent
import common.EventStore
import java.util.concurrent.Executor
import media.PlayerImpl
import player.TimelinePeriod
import source.PeriodId

object DeviceInfo {
    @JvmField var deviceModel: String? = Build.MODEL
    @JvmField var osVersion: String? = Build.VERSION.RELEASE
    @JvmField var sdkVersion = Build.VERSION.SDK_INT
    @JvmField var manufacturer: String? = Build.MANUFACTURER
    @JvmField var brand: String? = Build.BRAND
}

object UserInfo {
    @JvmField var userType = 0
    @JvmField var userName: String? = null
    @JvmField var accountId = 0L
    @JvmField var userId: String? = null
}

object ImeiInfo {
    @JvmField var imei: String? = null
    @JvmField var imsi: String? = null
}

object MacInfo {
    @JvmField var macAddress: String? = null
    @JvmField var ipAddress: String? = null
}

class EventInfo(@JvmField val eventName: String?, @JvmField val eventDetail: String?, @JvmField val level: Int)

class TrackEvent(
    @JvmField val category: Int,
    @JvmField val priority: Int,
    @JvmField val networkType: Int,
    @JvmField val eventId: String?,
    @JvmField val time: Long,
    @JvmField val label: String,
    @JvmField val properties: Map<String, String>,
)

class TrackerTag(private val name: String) {
    override fun toString() = name
}

class UploadScheduler(@JvmField val executor: Executor, private val store: EventStore) {
    @JvmField
    val uploaded = ArrayList<StoredEvent>()

    fun uploadStored() {
        uploaded += store.dao.all()
    }

    fun upload(event: StoredEvent) {
        uploaded += event
    }
}

class SharedHolder() {
    @JvmField var second: Any? = null
    @JvmField var third: Any? = null
    @JvmField var fourth: Any? = null
    @JvmField var fifth: Any? = null
    @JvmField var sixth: Any? = null
    @JvmField var seventh: Any? = null

    constructor(trackEvent: TrackEvent?, eventInfo: EventInfo?) : this() {
        second = DeviceInfo
        third = UserInfo
        fourth = ImeiInfo
        fifth = eventInfo
        sixth = MacInfo
        seventh = trackEvent
    }

    // Maps each known period (current, playing, reading and the queue) to the timeline.
    fun updateTimelines(timeline: Any?) {
        fourth = (listOf(fifth, sixth, seventh) + (third as List<*>? ?: emptyList())).filterNotNull().associateWith { timeline }
    }

    companion object {
        /**
         * Unlike media3, which compares the period uid and the ad group and ad indices, this stub
         * matches a period by its period index alone.
         */
        @JvmStatic
        fun findCurrentPeriod(player: PlayerImpl, queue: ImmutableList<*>?, playing: PeriodId?, period: TimelinePeriod?): PeriodId? =
            if (queue.isNullOrEmpty()) playing?.takeIf { it.periodIndex == player.currentPeriodIndex }
            else queue.firstOrNull { (it as PeriodId).periodIndex == player.currentPeriodIndex } as PeriodId?
    }
}
