/*
 * Builds a log line on invocation, embedding the response JSON's string form.
 */
package app.stats.tasks

import org.json.JSONObject

class HttpResponseLog(private val response: JSONObject) : () -> String {

    override fun invoke() = "Http : res=$response"
}
