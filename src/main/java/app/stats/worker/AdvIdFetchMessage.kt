/*
 * Builds the debug line for a fetched advertising id, such as "doWork: fetching advertisement id
 * from scheduled config. Advid=null" when the id is null.
 */
package app.stats.worker

class AdvIdFetchMessage(val advId: String?) : () -> String {
    override fun invoke() = "$LABEL_PREFIX $LABEL_ADVID=$advId"
}

private const val LABEL_PREFIX = "doWork: fetching"
private const val LABEL_ADVID = "advertisement id from scheduled config. Advid"
