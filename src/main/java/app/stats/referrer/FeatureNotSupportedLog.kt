/*
 * Supplies the fixed log message for an unsupported install referrer feature.
 */
package app.stats.referrer

internal object FeatureNotSupportedLog : () -> String {
    override fun invoke(): String {
        return "onInstallReferrerSetupFinished: FEATURE_NOT_SUPPORTED"
    }
}
