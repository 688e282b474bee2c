/*
 * Returns the exception's message, or a fixed fallback text when it is null.
 */
package app.stats.event

class OnStartExceptionMessage(private val exception: Exception) : () -> String {
    override fun invoke() = exception.message ?: "ApplicationObserver onStart: exception"
}
