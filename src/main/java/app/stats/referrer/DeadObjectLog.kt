/*
 * Logs a DeadObjectException's message, or fixed text when the message is null.
 */
package app.stats.referrer

import android.os.DeadObjectException

internal class DeadObjectLog(private val exception: DeadObjectException) : () -> String {
    override fun invoke() = exception.message ?: "onInstallReferrerSetupFinished: DeadObjectException"
}
