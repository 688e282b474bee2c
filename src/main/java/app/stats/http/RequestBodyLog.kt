/*
 * Builds a log line with the outgoing request body decoded as UTF-8, empty when there is no body.
 */
package app.stats.http

internal class RequestBodyLog(
    private val request: HttpRequestTask,
) : () -> String {

    override fun invoke(): String = logMessage()

    fun logMessage(): String = "Http : req=${ResponseBodyReader.decode(request.req.body())}"
}
