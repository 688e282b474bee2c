/*
 * Supplies the request task's IOException message, or a fixed fallback when it is null.
 */
package app.stats.http

import java.io.IOException

internal class IoErrorLog(private val exception: IOException) : () -> String {

    override fun invoke(): String = exception.message ?: "RequestTask run: IOException"
}
