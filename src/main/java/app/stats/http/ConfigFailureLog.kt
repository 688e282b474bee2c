/*
 * Formats a failed config response as a log line. It reads "ret" as an int only when invoked, and
 * org.json's getInt throws if that value is absent or not numeric.
 */
package app.stats.http

import org.json.JSONObject

internal class ConfigFailureLog(private val config: JSONObject) : () -> String {

    override fun invoke(): String = logMessage()

    fun logMessage(): String =
        "parseConfigResponse: config response failed with code ${config.getInt("ret")}"
}
