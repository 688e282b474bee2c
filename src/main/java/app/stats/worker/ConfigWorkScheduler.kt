/*
 * Schedules ConfigDispatchWorker as a single unique periodic WorkManager job. The period comes
 * from shared preferences, or is fixed at 15 minutes when debug logging is on. The first run waits
 * one full period. Calling this again replaces the job's settings instead of adding a second job.
 */
package app.stats.worker

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.logging.StatsLogger
import com.pelririx.android.stats.logging.logd
import com.pelririx.android.stats.workers.ConfigDispatchWorker
import java.util.concurrent.TimeUnit

object ConfigWorkScheduler {

    fun scheduleConfigWork(context: Context) {
        val instance = WorkManager.getInstance(context)
        // Reads config_request_interval as hours and uses 8 when it is unset. A stored 12 gives a
        // 12-hour period and a 12-hour first delay.
        val intervalHours =
            StatsUtils.prefs(context).prefs.getInt("config_request_interval", 8).toLong()

        logd { ConfigIntervalMessage(intervalHours)() }

        val builder =
            if (StatsLogger.isDebugEnabled()) {
                // 15 minutes is WorkManager's minimum periodic interval, so with debug logging on
                // the job runs as often as allowed.
                PeriodicWorkRequest.Builder(ConfigDispatchWorker::class.java, 15, TimeUnit.MINUTES)
                    .setInitialDelay(15, TimeUnit.MINUTES)
                    .addTag("quick_config_dispatch_worker")
            } else {
                // WorkManager raises any period under 15 minutes, such as a stored 0, to its
                // minimum. The initial delay is not raised.
                PeriodicWorkRequest.Builder(ConfigDispatchWorker::class.java, intervalHours, TimeUnit.HOURS)
                    .setInitialDelay(intervalHours, TimeUnit.HOURS)
                    .addTag("quick_config_dispatch_worker")
            }

        // With UPDATE, an existing job under this unique name takes the new request's settings, so
        // scheduling more than once never creates duplicates.
        instance.enqueueUniquePeriodicWork(
            "quick_config_dispatch_worker", ExistingPeriodicWorkPolicy.UPDATE,
            builder.build()
        )
    }

}
