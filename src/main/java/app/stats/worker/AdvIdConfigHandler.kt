/*
 * Handles an advertising id from scheduled config by logging it at debug level and then sending
 * one fixed Firebase event. The id is not passed to that event.
 */
package app.stats.worker

import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.events.FirebaseStatBroadcast
import com.pelririx.android.stats.logging.logd

// handle advertisement id
object AdvIdConfigHandler : (String?) -> Unit {

    override fun invoke(advId: String?) {
        logd { AdvIdFetchMessage(advId)() }
        PelririxStats.sendFirebaseEvent(FirebaseStatBroadcast.EVENT_AVDID_FROM_SCHEDULED_CONFIG)
    }

}
