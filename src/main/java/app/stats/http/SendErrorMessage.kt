/*
 * Supplies the message of an exception thrown while sending the response, or a fixed fallback.
 */
package app.stats.http

internal class SendErrorMessage(private val exception: Exception) : () -> String {

    override fun invoke(): String = exception.message ?: "sendResponse: exception"
}
