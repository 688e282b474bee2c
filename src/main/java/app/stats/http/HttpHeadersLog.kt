/*
 * Builds a debug message listing a request task's headers.
 */
package app.stats.http

internal class HttpHeadersLog(private val task: HttpRequestTask) : () -> String {
    override fun invoke(): String {
        val request = task.req
        return "Http : Headers : ${request.headers()}"
    }
}
