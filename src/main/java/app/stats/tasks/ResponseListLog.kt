/*
 * Supplies a log message: invoke returns logText, the prefix followed by the list's string form.
 */
package app.stats.tasks

import java.util.ArrayList

/*
 * Message: "onResponse: " + response
 */
internal class ResponseListLog(private val response: ArrayList<*>): () -> String {

    fun logText() = "onResponse: " + response

    override fun invoke() = logText()
}
