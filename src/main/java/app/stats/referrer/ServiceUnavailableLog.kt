/*
 * Supplies the fixed log message for an unavailable install referrer service.
 */
package app.stats.referrer

internal object ServiceUnavailableLog : () -> String {
    override fun invoke(): String {
        return "onInstallReferrerSetupFinished: SERVICE_UNAVAILABLE"
    }
}
