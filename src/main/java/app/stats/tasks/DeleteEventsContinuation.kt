package app.stats.tasks

import com.pelririx.android.stats.StatsUtils

/**
 * Passes null for both arguments, leaving the rest to StatsUtils.deleteEvents.
 */
internal suspend fun deleteEventsContinuation() = StatsUtils.deleteEvents(null, null)
