/*
 * Supplies the query-string exception's message, or a fixed fallback when it is null.
 */
package app.stats.http

internal class QueryStringErrorMessage(private val exception: Exception) : () -> String {

    override fun invoke(): String = exception.message ?: "getQueryString: exception"
}
