/*
 * Copies one StatsEvent into an EventJson under fixed string keys. The time is written twice, as
 * raw epoch milliseconds and as a UTC clock string. Optional parameters are parsed into a nested
 * JSON object.
 */
package app.stats.event

import app.stats.http.EventJson
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal class EventJsonWithParamsWriter(private val event: StatsEvent) : (EventJson) -> Unit {

    override fun invoke(json: EventJson) {
        json.put("name", event.name?.printableName)
        json.put("id", event.eventId)
        json.put("sequence", event.sequence)
        // The raw value is stored as a string, not a number, so it appears as text in the JSON.
        json.put("time", event.time.toString())

        // A new formatter is built on each call and set to UTC. For example, time 3723004 gives
        // "01:02:03.004", and the date part is dropped.
        val formattedTime = SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date(event.time))
        json.put("time-pretty", formattedTime)

        json.put("cgid", event.cgid)
        json.put("revenue-stream-id", event.revenueStreamId)
        // A null optionalParams stays null. A non-null string must be a JSON object, or the
        // JSONObject constructor throws JSONException.
        json.put("optional-params", event.optionalParams?.let(::JSONObject))
    }

}
