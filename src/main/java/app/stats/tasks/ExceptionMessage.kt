package app.stats.tasks

import java.io.IOException

internal class ExceptionMessage(exception: IOException) : () -> String {
    private val exception: Exception = exception

    /**
     * Falls back to a fixed text when the exception carries no message.
     */
    override fun invoke() = exception.message ?: "generateStatsRequest onFailure: exception"
}
