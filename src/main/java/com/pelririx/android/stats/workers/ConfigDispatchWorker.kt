/*
 * Background job that sends a configuration request, then fills in install-referrer and
 * advertising-id data that preferences do not yet hold. A failed request is logged, not rethrown,
 * so the job reports success and WorkManager does not retry it. The referrer fetch runs in its own
 * IO coroutine and is not awaited, so it may finish after doWork returns.
 */
package com.pelririx.android.stats.workers

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import app.stats.referrer.ReferrerFetcher
import app.stats.worker.AdvIdConfigHandler
import app.stats.worker.ConfigDispatchFailureMessage
import app.stats.worker.ConfigRequestMessage
import app.stats.worker.ReferralConfigHandler

import com.android.installreferrer.api.InstallReferrerClient
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.logging.logd
import com.pelririx.android.stats.logging.loge

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ConfigDispatchWorker(
    context: Context,
    workerParams: WorkerParameters,
) : CoroutineWorker(context, workerParams) {
    companion object {
        var dispatchCount = 0
    }

    private val appContext = context

    override suspend fun doWork(): Result {
        // Success is fixed up front, and nothing below changes it.
        val result = Result.success()

        logd(m = ConfigRequestMessage)

        try {
            StatsUtils.sendConfigRequest(context = appContext)
        } catch (exception: Exception) {
            loge(exception, ConfigDispatchFailureMessage(exception))
        }

        val storedReferrer =
            StatsUtils.prefs(context = appContext).prefs.getString("install_referer", null)
        // Referrer work runs only when no referrer is stored yet.
        if (storedReferrer.isNullOrBlank()) {
            // Reports a saved referrer right away, otherwise queries the Install Referrer API
            val onCompleteListener = ReferralConfigHandler
            val savedReferrer =
                StatsUtils.prefs(context = appContext).prefs.getString("install_referer", null)
            if (!savedReferrer.isNullOrBlank()) {
                onCompleteListener(savedReferrer)
            } else {
                val referrerClient = InstallReferrerClient.newBuilder(appContext).build()
                // This scope has its own job and is not tied to the worker, so cancelling the
                // worker does not stop the fetch.
                CoroutineScope(Dispatchers.IO).launch {
                    ReferrerFetcher(referrerClient, appContext, onCompleteListener).fetch()
                }
            }
        }

        val advIdFromStats =
            StatsUtils.prefs(context = appContext).prefs.getString("advertising_id", null)
        // Requests the advertising id only when none is stored, passing AdvIdConfigHandler along
        // with the context.
        if (advIdFromStats.isNullOrBlank()) {
            StatsUtils.getAdvertiserId(context = appContext, AdvIdConfigHandler)
        }

        return result
    }
}
