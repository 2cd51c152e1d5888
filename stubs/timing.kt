// Stand-in for the transport runtime's schedule token.
package timing

open class ScheduleToken {
    open fun onSchedule(error: Exception?) {}
}
