// Stand-in for the transport runtime's scheduler: its backends, its guard and its logger.
package scheduling

import backends.BackendRegistry
import java.util.logging.Logger

class EventScheduler(@JvmField val backendRegistry: BackendRegistry, @JvmField val guard: Any) {
    companion object {
        @JvmField
        val logger: Logger = Logger.getLogger("EventScheduler")
    }
}
