/*
 * Copies one StatsEvent into an EventJson under fixed keys, writing the time as epoch milliseconds
 * text and as a UTC clock string. optionalParams is not written.
 */
package app.stats.event

import app.stats.http.EventJson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal class EventJsonWriter(private val event: StatsEvent) : (EventJson) -> Unit {

    override fun invoke(json: EventJson) {
        json.put("name", event.name?.printableName)
        json.put("id", event.eventId)
        json.put("sequence", event.sequence)
        json.put("time", event.time.toString())

        // The formatter is set to UTC and shows time of day only, so 3723004 ms prints as
        // "01:02:03.004".
        val formattedTime = SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date(event.time))
        json.put("time-pretty", formattedTime)

        json.put("cgid", event.cgid)
        json.put("revenue-stream-id", event.revenueStreamId)
    }

}
