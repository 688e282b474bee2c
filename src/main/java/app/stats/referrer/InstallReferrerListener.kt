/*
 * Handles the install referrer client's setup result and disconnect, turning each into a value for
 * the callback: the referrer string on success, otherwise null. On success the referrer is also
 * saved to preferences before the callback runs, so readers of prefs can see it. The unsupported,
 * unavailable, dead-object and disconnect outcomes each send their own Firebase event before
 * reporting null.
 */
package app.stats.referrer

import android.content.Context
import android.os.DeadObjectException
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.events.FirebaseStatBroadcast
import com.pelririx.android.stats.logging.loge
import com.pelririx.android.stats.logging.logd

internal class InstallReferrerListener(
    private val referrerClient: InstallReferrerClient,
    private val context: Context,
    private val callback: (String?) -> Unit
) : InstallReferrerStateListener {

    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        when (responseCode) {
            // Connection established
            InstallReferrerClient.InstallReferrerResponse.OK -> {
                try {
                    // Reading installReferrer calls the remote service, so a dead connection
                    // throws DeadObjectException here rather than arriving as a response code.
                    val response = referrerClient.installReferrer

                    val referrer = response.installReferrer
                    StatsUtils.prefs(context).setInstallReferrer(referrer)
                    logd {
                        ReferrerLog(referrer)()
                    }
                    callback(referrer)
                } catch (dead: DeadObjectException) {
                    loge(dead) {
                        DeadObjectLog(dead)()
                    }
                    PelririxStats.sendFirebaseEvent(FirebaseStatBroadcast.EVENT_REFERRAL_DEAD_OBJECT_CAUGHT)
                    callback(null)
                }
            }
            // API not available on the current Play Store app
            InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                logd {
                    FeatureNotSupportedLog()
                }
                PelririxStats.sendFirebaseEvent(FirebaseStatBroadcast.EVENT_REFERRAL_FEATURE_NOT_SUPPORTED)
                callback(null)
            }
            // Connection couldn't be established
            InstallReferrerClient.InstallReferrerResponse
                .SERVICE_UNAVAILABLE -> {
                logd {
                    ServiceUnavailableLog()
                }
                PelririxStats.sendFirebaseEvent(FirebaseStatBroadcast.EVENT_REFERRAL_SERVICE_UNAVAILABLE)
                callback(null)
            }
        }
    }

    /**
     * This can follow a successful setup, and nothing here stops the callback from receiving null
     * after it has already received a referrer.
     */
    override fun onInstallReferrerServiceDisconnected() {
        PelririxStats.sendFirebaseEvent(FirebaseStatBroadcast.EVENT_REFERRAL_DISCONNECTED)
        callback(null)
    }
}
