/*
 * Logs NoContextLog's message through logd, building the text inside the passed lambda.
 */
package app.stats.event

import com.pelririx.android.stats.logging.logd

object NoContextLogger : () -> Unit {
    var count = 0

    override fun invoke() {
        logd { NoContextLog() }
    }
}
