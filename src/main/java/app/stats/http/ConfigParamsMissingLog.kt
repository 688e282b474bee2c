/*
 * Supplies a fixed log message for a config response lacking params.
 */
package app.stats.http

internal object ConfigParamsMissingLog : () -> String {
    override fun invoke() = "parseConfigResponse: no config params"
}
