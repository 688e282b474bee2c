package app.stats.tasks

/*
 * Message: e.message, or "getProcessName: exception" if there is none
 */
internal class ProcessNameFailureLog(private val exception: Exception): () -> String {

    /**
     * Uses the exception's message when present, otherwise a getProcessName fallback.
     */
    override fun invoke() = exception.message ?: "getProcessName: exception"
}
