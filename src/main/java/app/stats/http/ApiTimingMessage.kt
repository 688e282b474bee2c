/*
 * Reports the milliseconds since the start time set in execute, measured at the moment the message
 * is invoked.
 */
package app.stats.http

internal object ApiTimingMessage : () -> String {

    override fun invoke(): String = logMessage()

    fun logMessage(): String =
        "TIME TAKEN FOR API CALL(MILLIS) : ${System.currentTimeMillis() - sessionStart}"
}
