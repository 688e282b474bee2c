/*
 * Handles the HTTP result of a config request. A 2xx reply whose body carries command.config.ret
 * is handled by ret: 0 copies each config-params entry into StatsUtils prefs, and any other value
 * is stored and reported as a parse failure. A malformed body or a non-2xx status is reported to
 * Firebase instead. Every call, success or failure, ends the session state. The success path also
 * sends a first-config event once, guarded by a stored flag.
 */
package app.stats.tasks

import android.content.Context
import android.os.Bundle
import android.util.Log
import app.stats.http.ConfigFailureLog
import app.stats.http.ConfigParamLog
import app.stats.http.ConfigParamsMissingLog
import app.stats.http.HttpResponse
import app.stats.http.InvalidConfigLog
import app.stats.http.JsonToMap
import app.stats.http.ResultCallback
import app.stats.http.SessionState
import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.events.FirebaseStatBroadcast
import com.pelririx.android.stats.logging.loge
import com.pelririx.android.stats.logging.logd
import java.io.IOException

internal class ConfigResponseHandler(private val context: Context) : ResultCallback {
    override fun onSuccess(response: HttpResponse?) {
        if (response != null) {
            // An empty or non-JSON body, such as a server's error page, reads as an empty object.
            val responseJson = response.bodyJson()
            logd(m = ConfigResponseLog(responseJson))
            // Any code from 200 to 299 counts as success.
            if (response.status in 200..299) {
                // All three levels must exist. A missing command or config object, or a config
                // without ret, goes to the invalid-config branch instead of throwing.
                if (responseJson.has("command") && responseJson.getJSONObject("command")
                        .has("config") && responseJson.getJSONObject("command")
                        .getJSONObject("config")
                        .has("ret")
                ) {
                    val configJson = responseJson.getJSONObject("command")
                        .getJSONObject("config")

                    // ret 0 means success. Any other value, for example 3, is saved as
                    // last_ret_value_config and sent as the failure event's code.
                    when (configJson.getInt("ret")) {
                        0 -> {
                            if (configJson.has("config-params")) {
                                val params =
                                    JsonToMap.toMap(configJson.getJSONObject("config-params"))
                                for ((key, value) in params) {
                                    logd(m = ConfigParamLog(key, value))
                                    // cgid goes to its own setter as a string, so a number 42
                                    // becomes "42". A param named ret shares the key
                                    // last_ret_value_config with the failure branch, so the later
                                    // write wins. Every other key is stored under its own name
                                    // with its raw value.
                                    when (key) {
                                        "cgid" -> StatsUtils.prefs(context)
                                            .setCgid(value.toString())
                                        "ret" -> StatsUtils.prefs(context)
                                            .setCustomValue(
                                                "last_ret_value_config",
                                                value
                                            )
                                        else -> StatsUtils.prefs(context).setCustomValue(key, value)
                                    }
                                }
                            } else {
                                logd(m = ConfigParamsMissingLog)
                            }
                        }
                        else -> {
                            loge(m = ConfigFailureLog(configJson))
                            StatsUtils.prefs(context)
                                .setCustomValue("last_ret_value_config", configJson.getInt("ret"))
                            PelririxStats.sendFirebaseEvent(
                                FirebaseStatBroadcast.EVENT_FAILED_PARSING,
                                Bundle().apply {
                                    putInt("code", configJson.getInt("ret"))
                                    putString("type", "config")
                                }
                            )
                        }
                    }
                } else {
                    loge(m = InvalidConfigLog())
                    PelririxStats.sendFirebaseEvent(
                        FirebaseStatBroadcast.EVENT_FAILED_PARSING,
                        Bundle().apply {
                            putString("message", "not a valid config response")
                            putString("type", "config")
                        }
                    )
                }
            } else {
                // A non-2xx reply, such as 404, reports its status and message and changes no
                // prefs.
                PelririxStats.sendFirebaseEvent(
                    FirebaseStatBroadcast.EVENT_HTTP_FAILURE,
                    Bundle().apply {
                        putInt("code", response.status)
                        putString("message", response.message)
                    }
                )
            }
        }
        // Reached on every onSuccess call, including a null response or a non-2xx status.
        SessionState.sessionActive = false

        // The flag in localPrefs lets this event fire only on the first call that gets here.
        // commit writes the flag synchronously before the event is sent.
        if (!StatsUtils.localPrefs.prefs.getBoolean(
                FirebaseStatBroadcast.EVENT_FIRST_CONFIG_RECEIVED,
                false
            )
        ) {
            StatsUtils.localPrefs.prefs.edit()
                .putBoolean(FirebaseStatBroadcast.EVENT_FIRST_CONFIG_RECEIVED, true)
                .commit()
            PelririxStats.sendFirebaseEvent(FirebaseStatBroadcast.EVENT_FIRST_CONFIG_RECEIVED)
        }
    }

    override fun onFailure(e: IOException?) {
        // A null exception skips logging and reporting but still ends the session.
        if (e != null) {
            Log.e("PelririxStats", "Failed with " + e.message)
            PelririxStats.sendFirebaseEvent(
                FirebaseStatBroadcast.EVENT_HTTP_FAILURE,
                Bundle().apply {
                    putString("message", e.message)
                }
            )
            loge(e, GenerateConfigFailureLog(e))
        }
        SessionState.endSession()
    }
}
