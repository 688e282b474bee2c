/*
 * Wraps one StatsUtils.insertEvent call as a suspend job that stores the given event.
 */
package app.stats.tasks

import android.content.Context
import app.stats.event.StatsEvent
import com.pelririx.android.stats.StatsUtils

class InsertEventJob(private val context: Context, private val event: StatsEvent) {

    suspend operator fun invoke() {
        StatsUtils.insertEvent(context, event)
    }
}
