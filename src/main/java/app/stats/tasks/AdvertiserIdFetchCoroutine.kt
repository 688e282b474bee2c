/*
 * Saves the id from the given advertising info to prefs first, then passes that same id to the
 * callback and logs it.
 */
package app.stats.tasks

import android.content.Context
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.logging.logd
import com.google.android.gms.ads.identifier.AdvertisingIdClient

internal suspend fun advertiserIdFetchCoroutine(info: AdvertisingIdClient.Info, context: Context, callback: (String?) -> Unit) {
    val id = info.id
    StatsUtils.prefs(context).setAdvertisingId( id)
    callback(id)
    logd(m = RequestAdvertiserIdLog( id ))
}
