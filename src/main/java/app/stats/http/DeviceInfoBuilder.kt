/*
 * Fills a JSON object with device, app and identity fields taken from StatsUtils and the stored
 * preferences. ConfigBlockBuilder uses it to build the "config" block.
 */
package app.stats.http

import android.content.Context
import com.pelririx.android.stats.StatsUtils

internal class DeviceInfoBuilder(
    private val context: Context,
    private val referral: String?,
    private val advertisingId: String?,
) : (EventJson) -> Unit {

    override fun invoke(json: EventJson) {
        json.put("cgid", StatsUtils.prefs(context).getCgid())
        json.put("am", StatsUtils.getAndroidModelManufacturer())
        json.put("av", StatsUtils.getAndroidVersion())
        json.put("acid", StatsUtils.prefs(context).getAcid())
        json.put("apid", StatsUtils.prefs(context).getApid())
        json.put("clid", StatsUtils.prefs(context).getClientId())
        // The build label is sent with any "-SNAPSHOT" marker removed.
        json.put("bnid", "stats-apk-1.1.0.147-SNAPSHOT".replace("-SNAPSHOT", ""))
        json.put("package", StatsUtils.getApplicationId(context))
        // An explicit referral takes priority, and the stored install_referer preference is the
        // fallback. If both are null, org.json's put removes the key, so "referral" is left out.
        json.put(
            "referral",
            referral ?: StatsUtils.prefs(context).prefs.getString(
                "install_referer",
                null
            )
        )
        json.put("mcc", StatsUtils.getMcc(context))
        json.put("mnc", StatsUtils.getMnc(context))
        json.put("app-version", StatsUtils.getVersionName(context))
        json.put("app-version-code", StatsUtils.getVersionCode(context))
        // Uses the same fallback as referral, reading the stored advertising_id preference
        // instead.
        json.put(
            "advid", advertisingId ?: StatsUtils.prefs(context).prefs.getString(
                "advertising_id",
                null
            )
        )
    }
}
