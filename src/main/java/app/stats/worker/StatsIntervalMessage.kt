/*
 * Formats the stats worker's interval in hours as a debug log line.
 */
package app.stats.worker

class StatsIntervalMessage(val intervalHours: Long) : () -> String {
    override fun invoke() = "Interval that Stats set to $intervalHours hours"
}
