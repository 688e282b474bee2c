/*
 * Adds a nested "stats" object to the given JSON, filled by an EventPayload built from the context
 * and stats items.
 */
package app.stats.http

import android.content.Context
import org.json.JSONObject

internal class StatsBlockBuilder(
    private val context: Context,
    private val statsItems: List<JSONObject>,
) : (EventJson) -> Unit {

    override fun invoke(json: EventJson) {
        json.putNested("stats", EventPayload(context, statsItems))
    }
}
