/*
 * Records a custom revenue event: the owner event is stored, PelririxStats is notified, and then
 * SendStatsAction sends stats from the main dispatcher.
 */
package app.stats.tasks

import app.stats.event.StatsEvent
import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RevenueTask(private val owner: StatsEvent) {

    suspend fun run() {
        StatsUtils.insertEvent(PelririxStats.appContext, owner)

        PelririxStats.onCustomRevenueOccurred()

        withContext(Dispatchers.Main) {
            SendStatsAction().run()
        }
    }
}
