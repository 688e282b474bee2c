/*
 * Formats one config parameter from the config response as key=value for logging; the value goes
 * through its toString.
 */
package app.stats.http

internal class ConfigParamLog(
    private val paramKey: String,
    private val paramValue: Any,
) : () -> String {

    override fun invoke(): String = logMessage()

    fun logMessage(): String = "parseConfigResponse: config param: $paramKey=$paramValue"
}
