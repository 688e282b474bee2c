package app.stats.tasks

/*
 * Message: "adding " + count + " synthetic DAUs"
 */
internal class SyntheticDausLog(private val count: Int): () -> String {

    /**
     * The count is joined in as given, e.g. 3 gives "adding 3 synthetic DAUs".
     */
    fun logText() = "adding " + count + " synthetic DAUs"

    override fun invoke() = logText()
}
