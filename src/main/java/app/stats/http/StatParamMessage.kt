/*
 * Formats one stats parameter from the stats response as key=value for logging; the value goes
 * through its toString.
 */
package app.stats.http

internal class StatParamMessage(
    private val paramKey: String,
    private val paramValue: Any,
) : () -> String {

    override fun invoke(): String = logMessage()

    fun logMessage(): String =
        "parseStatsResponse: stat param: $paramKey=$paramValue"
}
