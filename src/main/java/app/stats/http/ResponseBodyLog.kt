/*
 * Formats a response's body, decoded as UTF-8, as a log line.
 */
package app.stats.http

internal class ResponseBodyLog(private val response: HttpResponse) : () -> String {

    override fun invoke(): String = logMessage()

    fun logMessage(): String = "Http : Response Body : ${response.bodyText()}"
}
