/*
 * Supplies a fixed debug text announcing a stats request.
 */
package app.stats.worker

object StatsRequestMessage : () -> String {
    override fun invoke() = "Doing Stats request"
}
