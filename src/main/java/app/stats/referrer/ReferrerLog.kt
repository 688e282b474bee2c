/*
 * Builds a debug message showing the install referrer that was received.
 */
package app.stats.referrer

internal class ReferrerLog(private val referrer: String) : () -> String {
    override fun invoke(): String {
        return "onInstallReferrerSetupFinished: $referrer"
    }
}
