package app.stats.tasks

/*
 * Message: "Not main process, returning"
 */
internal object NotMainProcessLog: () -> String {

    /**
     * Fixed message, built only when the logger invokes this lambda.
     */
    override fun invoke() = "Not main process, returning"
}
