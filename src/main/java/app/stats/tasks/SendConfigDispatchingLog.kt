package app.stats.tasks

/* Message:
 * "sendConfigRequest: currently dispatching. Wait until next round"
 */
internal object SendConfigDispatchingLog: () -> String {

    /**
     * Fixed message, built only when the logger invokes this lambda.
     */
    override fun invoke() = "sendConfigRequest: currently dispatching. Wait until next round"
}
