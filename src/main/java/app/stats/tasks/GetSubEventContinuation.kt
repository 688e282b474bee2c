package app.stats.tasks

import com.pelririx.android.stats.StatsUtils

/**
 * Passes null for both arguments, leaving the rest to StatsUtils.getSubEvent.
 */
internal suspend fun getSubEventContinuation() = StatsUtils.getSubEvent(null, null)
