/*
 * Supplies the message of the send failure, falling back to fixed text when the exception or its
 * message is null.
 */
package app.stats.http

import java.io.IOException

internal class SendFailureMessage(private val exception: IOException?) : () -> String {

    override fun invoke(): String = exception?.message ?: "sendResponse: exception"
}
