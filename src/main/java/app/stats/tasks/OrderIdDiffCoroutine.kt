/*
 * Compares the order ids stored through StatsUtils against the given purchase and subscription
 * lists, and returns as a pair the stored ids that are missing from each list.
 */
package app.stats.tasks

import android.content.Context
import com.pelririx.android.stats.StatsUtils

class OrderIdDiffCoroutine(private val context: Context, private val iapOrderIds: List<String?>, private val subOrderIds: List<String?>): suspend () -> Pair<Set<String?>, Set<String?>> {
    override suspend fun invoke(): Pair<Set<String?>, Set<String?>> {
        // stored order ids that are missing from the given lists
        val iapEvents = StatsUtils.getAllIapEvents(context)
        // For example, stored ids [a, b] checked against given ids [b, c] yield {a}.
        val iapDiff = iapEvents.map { it.orderId }.subtract(iapOrderIds.toSet())
        val subEvents = StatsUtils.getAllSubEvents(context)
        val subDiff = subEvents.map { it.orderId }.subtract(subOrderIds.toSet())
        return Pair(iapDiff, subDiff)
    }
}
