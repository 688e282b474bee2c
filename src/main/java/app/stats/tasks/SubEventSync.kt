/*
 * Syncs a subscription event against the stored one with the same orderId. A new order is
 * inserted, and a known order is updated only when its renewCount differs. Firebase receives the
 * new renewCount in both cases.
 */
package app.stats.tasks

import android.content.Context
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.events.SubEvent

class SubEventSync(private val context: Context, private val event: SubEvent) {
    suspend fun run() {
        val subEvent = StatsUtils.getSubEvent(context, event.orderId)
        if (subEvent != null) {
            // An equal renewCount changes nothing and sends no Firebase event, so repeated syncs
            // of one event have no effect.
            if (event.renewCount != subEvent.renewCount) {
                StatsUtils.updateSubEvent(context, event.orderId, event.renewCount)
                StatsUtils.sendSubEventToFirebase(event.renewCount)
            }
        } else {
            StatsUtils.insertSubEvent(context, event)
            StatsUtils.sendSubEventToFirebase(event.renewCount)
        }
    }
}
