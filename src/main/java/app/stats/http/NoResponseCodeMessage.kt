/*
 * Supplies a fixed log line for a stats response that came back without a response code.
 */
package app.stats.http

internal class NoResponseCodeMessage : () -> String {

    override fun invoke(): String = logMessage()

    fun logMessage(): String =
        "parseStatsResponse: " + "stat response parsing failed with no response code"
}
