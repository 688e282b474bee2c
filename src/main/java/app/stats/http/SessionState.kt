/*
 * Flags that keep a second config or stats request from starting while one is running, and the
 * start time of the latest request for ApiTimingMessage.
 */
package app.stats.http

internal object SessionState {
    /** A config request is running. */
    @Volatile
    var sessionActive = false

    /** A stats upload is running. */
    @Volatile
    var paused = false

    fun endSession() {
        sessionActive = false
    }
}

/** Set by HttpRequestBuilder.execute when a request is handed to its thread. */
@Volatile
internal var sessionStart = 0L
