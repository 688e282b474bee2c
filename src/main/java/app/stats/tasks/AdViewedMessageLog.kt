package app.stats.tasks

import com.pelririx.android.stats.exceptions.AdUnitException

/*
 * Message: e.message, or "dispatchAdViewedEvent: AdUnitException" if there is none
 */
internal class AdViewedMessageLog(private val exception: AdUnitException): () -> String {

    /**
     * Uses the exception's own message when present, otherwise a fixed fallback text.
     */
    override fun invoke() = exception.message ?: "dispatchAdViewedEvent: AdUnitException"
}
