/*
 * Looks up the advertising id info, then switches to the main thread to pass it with the callback
 * to advertiserIdFetchCoroutine; any exception is logged and answered with a null callback.
 */
package app.stats.tasks

import android.content.Context
import com.pelririx.android.stats.logging.loge
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class FetchAdvertisingIdCoroutine(
    private val context: Context,
    private val callback: (String?) -> Unit
) {
    suspend operator fun invoke() {
        try {
            // This Play services call blocks, so invoke must not run on the main thread.
            val advertiserId = AdvertisingIdClient
                .getAdvertisingIdInfo(context)
            withContext(Dispatchers.Main) {
                advertiserIdFetchCoroutine(
                    info = advertiserId,
                    context = context,
                    callback = callback
                )
            }
        }
        catch (e: Exception) {
            loge(e, AdvertiserIdFailureLog(e))
            callback(null)
        }
    }

}
