// Stand-in for media3's player, its analytics collector, and the MIME-type and UUID helpers.
package media

import java.util.UUID
import tracking.SharedHolder

class PlayerImpl(@JvmField var currentPeriodIndex: Int, private val timeline: Any?) {
    fun currentTimeline() = timeline
}

class Collector(@JvmField val player: PlayerImpl, @JvmField val queueTracker: SharedHolder)

class QueueUpdater(@JvmField val collector: Collector)

object MimeTypes {
    @JvmStatic
    fun trackTypeOf(mimeType: String?) = when (mimeType?.substringBefore('/')) {
        "audio" -> 1
        "video" -> 2
        "text" -> 3
        "image" -> 4
        else -> -1
    }
}

object Uuids {
    @JvmField
    val NONE = UUID(0L, 0L)
}
