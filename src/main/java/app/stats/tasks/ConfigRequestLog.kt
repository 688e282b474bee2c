/*
 * Supplies a fixed message, as a function, for logging a config request.
 */
package app.stats.tasks

internal object ConfigRequestLog : () -> String {
    override fun invoke() = "sendConfigRequest: requesting config"
}
