/*
 * Wraps the config block in a nested "command" object, so the output nests device fields under
 * command and then config.
 */
package app.stats.http

import android.content.Context

internal class CommandBlockBuilder(
    private val context: Context,
    private val referral: String?,
    private val advertisingId: String?,
) : (EventJson) -> Unit {

    override fun invoke(json: EventJson) {
        json.putNested("command", ConfigBlockBuilder(context, referral, advertisingId))
    }
}
