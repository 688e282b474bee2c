/*
 * Wraps StatsUtils.sendStatsRequest as a suspend call that uses the application context from
 * PelririxStats.
 */
package app.stats.tasks

import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils

internal class SendStatsAction {
    suspend fun run() {
        StatsUtils.sendStatsRequest(PelririxStats.appContext)
    }
}
