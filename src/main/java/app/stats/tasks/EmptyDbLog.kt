/*
 * Supplies a fixed message, as a function, for logging that stats are skipped because the database
 * is empty.
 */
package app.stats.tasks

internal object EmptyDbLog : () -> String {
    override fun invoke() = "generateStatsRequest: Not sending stats as DB is empty"
}
