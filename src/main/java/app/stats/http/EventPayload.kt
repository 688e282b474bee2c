/*
 * Fills a JSON event object with device fields, app fields and stored identifier fields, then
 * attaches the given events as an array. An instance is a function applied to an EventJson.
 * Callers build it with a context and an event list, then invoke it on the target object.
 */
package app.stats.http

import android.content.Context
import com.pelririx.android.stats.StatsUtils
import org.json.JSONArray
import org.json.JSONObject

internal class EventPayload(
    private val context: Context,
    private val events: List<JSONObject>
) : (EventJson) -> Unit {
    override fun invoke(json: EventJson) {
        json.put("am", StatsUtils.getAndroidModelManufacturer())
        json.put("av", StatsUtils.getAndroidVersion())
        json.put("acid", StatsUtils.prefs(context).getAcid())
        json.put("apid", StatsUtils.prefs(context).getApid())
        json.put("clid", StatsUtils.prefs(context).getClientId())
        // The build string has its -SNAPSHOT suffix removed, so the value sent never carries that
        // marker.
        json.put("bnid", "stats-apk-1.1.0.147-SNAPSHOT".replace("-SNAPSHOT", ""))
        json.put("package", StatsUtils.getApplicationId(context))
        json.put("mcc", StatsUtils.getMcc(context))
        json.put("mnc", StatsUtils.getMnc(context))
        json.put("app-version", StatsUtils.getVersionName(context))
        json.put("app-version-code", StatsUtils.getVersionCode(context))
        json.put("cgid", StatsUtils.prefs(context).getCgid())

        // Events keep their list order, and an empty list still writes an empty array under
        // "events".
        val eventsJson = JSONArray()
        for (statEvent in events) {
            eventsJson.put(statEvent)
        }
        json.put("events", eventsJson)
    }
}
