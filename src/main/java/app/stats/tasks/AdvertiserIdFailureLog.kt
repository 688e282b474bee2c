package app.stats.tasks

/*
 * Message: e.message, or "getAdvertiserId: exception" if there is none
 */
internal class AdvertiserIdFailureLog(private val exception: Exception): () -> String {

    /**
     * Uses the exception's message when present, otherwise a getAdvertiserId fallback.
     */
    override fun invoke() = exception.message ?: "getAdvertiserId: exception"
}
