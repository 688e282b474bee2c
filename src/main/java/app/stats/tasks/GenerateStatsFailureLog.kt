/*
 * Turns an IOException into a log message, falling back to fixed text when its message is null.
 */
package app.stats.tasks

import java.io.IOException

internal class GenerateStatsFailureLog(private val exception: IOException) : () -> String {

    override fun invoke() = exception.message ?: "generateStatsRequest onFailure: exception"
}
