/*
 * Rebuilds StatsEvent objects from the events array of a stats request. After logging the parsed
 * list, it deletes those events from local storage through StatsUtils.deleteEvents.
 */
package app.stats.tasks

import android.content.Context
import app.stats.event.PrintableNameIndex
import app.stats.event.StatsEvent
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.events.EventNames
import com.pelririx.android.stats.logging.logd
import org.json.JSONObject

class DeleteEventsJob(private val request: JSONObject, private val context: Context) {

    suspend operator fun invoke() {
        // The request must hold stats.events, or getJSONObject or getJSONArray throws
        // JSONException.
        val eventsArray = request.getJSONObject("stats").getJSONArray("events")
        val events = arrayListOf<StatsEvent>()
        val names = PrintableNameIndex().valueMap
        for (i in 0 until eventsArray.length()) {
            // Each element is cast to JSONObject, so an entry that is not an object throws
            // ClassCastException.
            val eventJson = eventsArray[i] as JSONObject
            // Entries with an adunit field use the five-argument constructor, and others leave it
            // out. A name not found in PrintableNameIndex falls back to EventNames.AD_VIEWED.
            val event = if (eventJson.has("adunit")) {
                StatsEvent(
                    names[eventJson.getString("name")]
                        ?: EventNames.AD_VIEWED,
                    eventJson.getString("id"),
                    eventJson.getLong("time"),
                    eventJson.getString("cgid"),
                    eventJson.getString("adunit")
                )
            } else {
                StatsEvent(
                    names[eventJson.getString("name")]
                        ?: EventNames.AD_VIEWED,
                    eventJson.getString("id"),
                    eventJson.getLong("time"),
                    eventJson.getString("cgid")
                )
            }
            events.add(event)
        }
        logd(m = ResponseListLog(events))

        StatsUtils.deleteEvents(context, events)
    }
}
