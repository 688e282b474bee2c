/*
 * Reads the stored stats events and turns each one into an EventJson, using the params-aware
 * writer when optional params are present, then sends the whole batch on the main thread through
 * SendEventsTask. When there are no events, it unpauses the session and logs that the database is
 * empty.
 */
package app.stats.tasks

import android.content.Context
import app.stats.event.EventJsonWithParamsWriter
import app.stats.event.EventJsonWriter
import app.stats.http.EventJson
import app.stats.http.SessionState
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.logging.logd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ProcessEventsCoroutine(
    private val context: Context
) {
    suspend operator fun invoke() {
        val events = StatsUtils.getEvents(context)
        val eventJsonList = ArrayList<EventJson>()
        for (statsEvent in events) {
            val eventJson = EventJson()
            // Null or blank params both take the plain writer.
            if (!statsEvent.optionalParams.isNullOrBlank()) {
                EventJsonWithParamsWriter(statsEvent).invoke(eventJson)
            }
            else {
                EventJsonWriter(statsEvent).invoke(eventJson)
            }
            eventJsonList.add(eventJson)
        }
        if (eventJsonList.isNotEmpty()) {
            withContext(Dispatchers.Main) {
                SendEventsTask(context, eventJsonList).run()
            }
        }
        else {
            SessionState.paused = false
            logd(null, EmptyDbLog)
        }
    }
}
