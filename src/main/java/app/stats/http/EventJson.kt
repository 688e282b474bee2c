/*
 * JSONObject subclass whose putNested runs a block on a new child object and stores that child
 * under the key.
 */
package app.stats.http

import org.json.JSONObject

internal class EventJson : JSONObject() {
    fun putNested(key: String, block: EventJson.() -> Unit) {
        put(key, EventJson().apply(block))
    }
}
