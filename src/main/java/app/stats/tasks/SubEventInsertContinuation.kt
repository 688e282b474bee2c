package app.stats.tasks

import com.pelririx.android.stats.StatsUtils

/**
 * Passes null for both arguments, leaving the rest to StatsUtils.insertSubEvent.
 */
internal suspend fun subEventInsertContinuation() = StatsUtils.insertSubEvent(null, null)
