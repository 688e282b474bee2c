/*
 * Wraps StatsUtils.sendStatsRequest as a plain, non-suspending call on the stored context.
 */
package app.stats.tasks

import android.content.Context
import com.pelririx.android.stats.StatsUtils

internal class SendStatsRequestCoroutine(private val context: Context) {
    operator fun invoke() {
        StatsUtils.sendStatsRequest(context)
    }
}
