/*
 * Deletes stored in-app purchase and subscription events for the canceled order ids that
 * StatsUtils extracts from the given lists. It sends one Firebase cancel event for each deletion.
 */
package app.stats.tasks

import android.content.Context
import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.firebase.FirebaseKey

class CancelPurchasesJob(private val context: Context, private val purchases: List<String>, private val subscriptions: List<String>) {

    suspend operator fun invoke() {
        val orderIdSets = StatsUtils.extractCanceledPurchasesOrderIdSets(context, purchases, subscriptions)
        // The pair's first set holds in-app order ids and the second holds subscription ids. A
        // null id is skipped, so it neither deletes nor reports.
        for (orderId in orderIdSets.first) {
            if (orderId != null) {
                StatsUtils.deleteIapEvent(context, orderId)
                PelririxStats.sendFirebaseEvent(FirebaseKey.IapCancelled.key)
            }
        }

        for (orderId in orderIdSets.second) {
            if (orderId != null) {
                StatsUtils.deleteSubEvent(context, orderId)
                PelririxStats.sendFirebaseEvent(FirebaseKey.SubCancelled.key)
            }
        }
    }
}
