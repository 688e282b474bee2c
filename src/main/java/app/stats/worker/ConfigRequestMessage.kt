/*
 * Supplies a fixed debug text announcing a config request.
 */
package app.stats.worker

object ConfigRequestMessage : () -> String {
    override fun invoke() = "Doing Config request"
}
