/*
 * Supplies the log text for a config request made without internet.
 */
package app.stats.tasks

internal object NoInternetLogMessage : () -> String {
    override fun invoke(): String {
        return "sendConfigRequest: could not request config, no internet connection"
    }
}
