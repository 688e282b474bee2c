/*
 * Formats a failed stats response, with its status code, as a log line.
 */
package app.stats.http

internal class StatsFailureMessage(private val statusCode: Int) : () -> String {

    override fun invoke(): String = logMessage()

    fun logMessage(): String =
        "parseStatsResponse: stat response failed with code $statusCode"
}
