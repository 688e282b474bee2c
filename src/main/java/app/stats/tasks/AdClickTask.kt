/*
 * Records an ad-click event: the owner event is stored through StatsUtils, PelririxStats is
 * notified, and then a stats send job runs on the main dispatcher.
 */
package app.stats.tasks

import app.stats.event.StatsEvent
import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AdClickTask(private val owner: StatsEvent) {

    suspend fun run() {
        StatsUtils.insertEvent(PelririxStats.appContext, owner)

        PelririxStats.onAdClicked()

        withContext(Dispatchers.Main) {
            SendStatsRequestJob()()
        }
    }
}
