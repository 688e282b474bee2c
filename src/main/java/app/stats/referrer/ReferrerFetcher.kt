package app.stats.referrer

import android.content.Context
import com.android.installreferrer.api.InstallReferrerClient

/**
 * Starts the install referrer connection and reports the referrer, or null, to [callback].
 */
internal class ReferrerFetcher(
    private val referrerClient: InstallReferrerClient,
    private val context: Context,
    private val callback: (String?) -> Unit
) {
    /**
     * The result arrives asynchronously through the listener, not from this call.
     */
    fun fetch() {
        val listener = InstallReferrerListener(referrerClient, context, callback)
        referrerClient.startConnection(listener)
    }
}
