package app.stats.tasks

/*
 * Message: "Server JSON response not successful"
 */
internal object ServerResponseErrorLog: () -> String {

    /**
     * Fixed message, built only when the logger invokes this lambda.
     */
    override fun invoke() = "Server JSON response not successful"
}
