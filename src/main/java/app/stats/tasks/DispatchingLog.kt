/*
 * Supplies a fixed message saying a stats send waits for the next round.
 */
package app.stats.tasks

object DispatchingLog : () -> String {

    override fun invoke() = "sendStatsRequest: currently dispatching. Wait until next round"
}
