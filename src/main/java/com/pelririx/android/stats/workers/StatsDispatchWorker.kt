/*
 * Background job that sends statistics through StatsUtils. It logs any exception and reports
 * success either way, so WorkManager does not retry a failed send.
 */
package com.pelririx.android.stats.workers

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import app.stats.worker.StatsDispatchFailureMessage
import app.stats.worker.StatsRequestMessage

import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.logging.logd
import com.pelririx.android.stats.logging.loge

class StatsDispatchWorker(
    context: Context,
    workerParams: WorkerParameters,
) : CoroutineWorker(context, workerParams) {
    companion object {
        var dispatchCount = 0
    }

    private val appContext = context

    override suspend fun doWork(): Result {
        val result = Result.success()

        logd(m = StatsRequestMessage)

        // Only Exception subclasses are caught here; Errors still propagate out of doWork.
        try {
            StatsUtils.sendStatsRequest(context = appContext)
        } catch (exception: Exception) {
            loge(exception, StatsDispatchFailureMessage(exception))
        }

        return result
    }
}
