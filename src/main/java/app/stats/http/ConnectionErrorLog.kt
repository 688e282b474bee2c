/*
 * Supplies the connection exception's message, or a fixed fallback when it is null.
 */
package app.stats.http

internal class ConnectionErrorLog(private val exception: Exception) : () -> String {

    override fun invoke(): String = exception.message ?: "parseResponse: exception"
}
