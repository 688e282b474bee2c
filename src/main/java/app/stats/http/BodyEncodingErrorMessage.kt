/*
 * Supplies the message of the body-encoding exception, or a fixed fallback when it is null.
 */
package app.stats.http

import java.io.UnsupportedEncodingException

internal class BodyEncodingErrorMessage(
    private val exception: UnsupportedEncodingException,
) : () -> String {

    override fun invoke(): String = exception.message ?: "body: UnsupportedEncodingException"
}
