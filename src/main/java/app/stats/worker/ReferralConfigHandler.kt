/*
 * Handles a referral from scheduled config by logging it at debug level and then sending one fixed
 * Firebase event. The referral value is not passed to that event.
 */
package app.stats.worker

import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.events.FirebaseStatBroadcast
import com.pelririx.android.stats.logging.logd

// handle referral from scheduled config
object ReferralConfigHandler : (String?) -> Unit {

    override fun invoke(referral: String?) {
        logd { ReferralMessage(referral)() }
        PelririxStats.sendFirebaseEvent(FirebaseStatBroadcast.EVENT_REFERRAL_FROM_SCHEDULED_CONFIG)
    }

}
