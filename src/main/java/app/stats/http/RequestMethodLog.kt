/*
 * Formats the request method as a log line; a null method prints as "null".
 */
package app.stats.http

internal class RequestMethodLog(private val method: String?) : () -> String {

    override operator fun invoke(): String = logMessage()

    fun logMessage(): String = "Http : Method : $method"
}
