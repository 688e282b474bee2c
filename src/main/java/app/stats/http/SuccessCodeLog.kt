/*
 * Formats the HTTP status code of a response as a log line.
 */
package app.stats.http

internal class SuccessCodeLog(private val statusCode: Int) : () -> String {

    override fun invoke(): String = logMessage()

    fun logMessage(): String = "Http : Response Status Code : $statusCode"
}
