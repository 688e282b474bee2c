/*
 * Supplies a fixed log message when invoked as a zero-argument function.
 */
package app.stats.tasks

object AddDausLog : () -> String {

    override fun invoke() = "addDausIfMissing: adding 1 DAU for today + synthetic DAU(s)"
}
