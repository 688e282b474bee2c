/*
 * Writes the device info fields into a fresh child object and stores it under "config" in the
 * given JSON, replacing any earlier value.
 */
package app.stats.http

import android.content.Context

internal class ConfigBlockBuilder(
    private val context: Context,
    private val referral: String?,
    private val advertisingId: String?,
) : (EventJson) -> Unit {

    override fun invoke(json: EventJson) {
        val details = EventJson()
        DeviceInfoBuilder(context, referral, advertisingId).invoke(details)
        json.put("config", details)
    }
}
