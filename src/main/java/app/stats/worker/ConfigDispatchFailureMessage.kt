/*
 * Returns the exception's message, or a fixed fallback text when it is null.
 */
package app.stats.worker

class ConfigDispatchFailureMessage(private val exception: Exception) : () -> String {
    override fun invoke() = exception.message ?: "ConfigDispatchWorker doWork: exception"
}
