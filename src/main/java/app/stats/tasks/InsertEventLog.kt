/*
 * Supplies a log message: invoke returns logText, the prefix followed by the event's string form.
 */
package app.stats.tasks

import app.stats.event.StatsEvent

/*
 * Message: "insertEvent: " + event
 */
internal class InsertEventLog(private val event: StatsEvent): () -> String {

    fun logText() = "insertEvent: " + event

    override fun invoke() = logText()
}
