/*
 * Supplies a fixed log line for a config response that is not valid.
 */
package app.stats.http

internal class InvalidConfigLog : () -> String {

    override fun invoke(): String = logMessage()

    fun logMessage(): String = "parseConfigResponse: " + "not a valid config response"
}
