package app.stats.tasks

/*
 * Message: "addDausIfMissing: no DAUs missing"
 */
internal object AddDausNoneMissingLog: () -> String {

    /**
     * Fixed message, built only when the logger invokes this lambda.
     */
    override fun invoke() = "addDausIfMissing: no DAUs missing"
}
