/*
 * Suspend job that sends a stats request using PelririxStats's application context and returns
 * that call's result.
 */
package app.stats.tasks

import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils

class SendStatsRequestJob {

    suspend operator fun invoke() = StatsUtils.sendStatsRequest(PelririxStats.appContext)
}
