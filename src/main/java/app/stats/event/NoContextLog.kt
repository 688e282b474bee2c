/*
 * Supplies a fixed debug message saying DAU can't be sent without a context.
 */
package app.stats.event

object NoContextLog : () -> String {
    override fun invoke() = "onStart: no context. Can't send DAU"
}
