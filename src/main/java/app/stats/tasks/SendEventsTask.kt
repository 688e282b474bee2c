/*
 * Uploads a batch of events: StatsBlockBuilder fills an empty EventJson, which is posted with a
 * gzip Content-Encoding header, and StatsResponseHandler receives the reply along with that same
 * body.
 */
package app.stats.tasks

import android.content.Context
import app.stats.http.EventJson
import app.stats.http.HttpRequestBuilder
import app.stats.http.SessionState
import app.stats.http.StatsBlockBuilder
import com.pelririx.android.stats.logging.loge

internal class SendEventsTask(
    private val context: Context,
    private val events: List<EventJson>
) {
    suspend fun run() = try {
        val init =
            StatsBlockBuilder(context, events)
        val body =
            EventJson()
        init.invoke(body)
        val builder = HttpRequestBuilder()
        builder.url = "https://stats.analytics.example/stats"
        builder.headers.put("Content-Encoding", "gzip")
        builder.setJsonBody(body)
            .execute(
                StatsResponseHandler(context, body)
            )
    } catch (e: Exception) {
        // Any exception while building or sending lands here, so paused is cleared just as the
        // response handler does when it finishes.
        SessionState.paused = false
        loge(e, StatsRequestFailureLog(e))
    }
}
