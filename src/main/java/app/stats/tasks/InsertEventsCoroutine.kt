package app.stats.tasks

import android.content.Context
import app.stats.event.StatsEvent
import com.pelririx.android.stats.StatsUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun insertEventsCoroutine(context: Context, events: List<StatsEvent>) {
    StatsUtils.insertEvents(context, events)
    // The stats request is started on the main dispatcher, after the events are stored.
    withContext(Dispatchers.Main) {
        SendStatsRequestCoroutine(context)()
    }
}
