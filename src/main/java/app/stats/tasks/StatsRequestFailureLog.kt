package app.stats.tasks

/*
 * Message: e.message, or "generateStatsRequest: exception" if there is none
 */
internal class StatsRequestFailureLog(private val exception: Exception): () -> String {

    /**
     * Uses the exception's message when present, otherwise a generateStatsRequest fallback.
     */
    override fun invoke() = exception.message ?: "generateStatsRequest: exception"
}
