/*
 * On invoke, starts an advertiser id lookup and hands its result to a ConfigRequestCallback
 * carrying this endpoint.
 */
package app.stats.tasks

import android.content.Context
import com.pelririx.android.stats.StatsUtils

internal class AdvertiserIdCallback(private val context: Context): (String?) -> Unit {

    override fun invoke(endpoint: String?) {
        StatsUtils.getAdvertiserId(context, ConfigRequestCallback(context, endpoint))
    }
}
