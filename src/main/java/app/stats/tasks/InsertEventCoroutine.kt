/*
 * Stores one stats event, then, only when sendRequest is true, starts a stats request on the main
 * dispatcher after the insert returns.
 */
package app.stats.tasks

import android.content.Context
import app.stats.event.StatsEvent
import com.pelririx.android.stats.StatsUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun insertEventCoroutine(context: Context, event: StatsEvent, sendRequest: Boolean) {
      StatsUtils.insertEvent(context, event)
     if (sendRequest) {
         withContext(Dispatchers.Main) {
             StatsUtils.sendStatsRequest(context)
         }
     }

}
