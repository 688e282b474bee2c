/*
 * Formats an error response's status code as a log line, using the same text as the success log.
 */
package app.stats.http

internal class ErrorCodeLog(private val statusCode: Int) : () -> String {

    override fun invoke(): String = logMessage()

    fun logMessage(): String = "Http : Response Status Code : $statusCode"
}
