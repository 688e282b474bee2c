/*
 * Sends a stats request using the app context from PelririxStats.
 */
package app.stats.tasks

import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils

internal suspend fun sendStatsRequestNowCoroutine() = StatsUtils.sendStatsRequest(PelririxStats.appContext)
