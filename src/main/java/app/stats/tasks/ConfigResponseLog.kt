/*
 * Supplies a log message: invoke returns logText, the prefix plus the response's JSON string.
 */
package app.stats.tasks

import org.json.JSONObject

/* Message:
 * "Http : res=" + response
 */
internal class ConfigResponseLog(private val response: JSONObject): () -> String {

    fun logText() = "Http : res=" + response

    override fun invoke() = logText()
}
