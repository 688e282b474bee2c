package app.stats.tasks

import java.io.IOException

/*
 * Message: e.message, or "generateConfigRequest onFailure: exception" if there is none
 */
internal class GenerateConfigFailureLog(private val exception: IOException): () -> String {

    /**
     * Uses the IOException's message when present, otherwise names the generateConfigRequest
     * failure.
     */
    override fun invoke() = exception.message ?: "generateConfigRequest onFailure: exception"
}
