/*
 * Adapts a one-argument function type to a config request, passing the stored context and endpoint
 * along with each received string.
 */
package app.stats.tasks

import android.content.Context
import com.pelririx.android.stats.StatsUtils

internal class ConfigRequestCallback(private val context: Context, private val endpoint: String?) :
    (String?) -> Unit {
    override fun invoke(s: String?) {
        StatsUtils.sendConfigRequest(context, endpoint, s)
    }
}
