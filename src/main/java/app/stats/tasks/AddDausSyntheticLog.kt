package app.stats.tasks

/*
 * Message: "addDausIfMissing: adding 1 DAU as synthetic = false"
 */
internal object AddDausSyntheticLog: () -> String {

    /**
     * Fixed text; the count of one and synthetic = false are part of the literal.
     */
    override fun invoke() = "addDausIfMissing: adding 1 DAU as synthetic = false"
}
