/*
 * Formats the config worker's interval in hours as a debug log line.
 */
package app.stats.worker

class ConfigIntervalMessage(val intervalHours: Long) : () -> String {
    override fun invoke() = "Interval that DAU (config-worker) is running is $intervalHours hours"
}
