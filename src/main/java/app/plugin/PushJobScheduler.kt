/*
 * Schedules an ExtraPrefsJob either repeatedly with an interval and delay, or once after a delay.
 */
package app.plugin

interface PushJobScheduler {
    fun schedulePeriodic(job: ExtraPrefsJob, intervalSeconds: Int, delaySeconds: Int)

    fun schedule(job: ExtraPrefsJob, delaySeconds: Int)
}
