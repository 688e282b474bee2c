/*
 * Records an ad-view event: the owner event is stored through StatsUtils, PelririxStats is
 * notified, and then a stats send runs on the main dispatcher.
 */
package app.stats.tasks

import app.stats.event.StatsEvent
import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AdViewedTask(private val owner: StatsEvent) {

    suspend fun run() {
        StatsUtils.insertEvent(PelririxStats.appContext, owner)

        PelririxStats.onAdViewed()

        withContext(Dispatchers.Main) {
            sendStatsRequestNowCoroutine()
        }
    }
}
