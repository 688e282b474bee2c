/*
 * Handles the HTTP result of a stats upload. A 2xx reply whose JSON has "ret" equal to 0 saves
 * every returned field to prefs and then deletes the events that were sent. A nonzero "ret", a
 * missing "ret" or a non-2xx status is reported as a Firebase event instead, and the events stay
 * stored. Every path, including a null response and an I/O failure, ends with SessionState.paused
 * set to false, which SendEventsTask also does when sending throws.
 */
package app.stats.tasks

import android.content.Context
import android.os.Bundle
import app.stats.http.EventJson
import app.stats.http.HttpResponse
import app.stats.http.JsonToMap
import app.stats.http.NoResponseCodeMessage
import app.stats.http.ResultCallback
import app.stats.http.SessionState
import app.stats.http.StatParamMessage
import app.stats.http.StatsFailureMessage
import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.events.FirebaseStatBroadcast
import com.pelririx.android.stats.logging.logd
import com.pelririx.android.stats.logging.loge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.IOException

internal class StatsResponseHandler(
    private val context: Context,
    private val requestBody: EventJson
) :
    ResultCallback {
    override fun onSuccess(response: HttpResponse?) {
        if (response != null) {
            // An empty or non-JSON body is treated as an empty JSON object, so such a success
            // response falls into the missing-"ret" branch.
            val result = response.bodyJson()
            logd(null, HttpResponseLog(result))
            // Only statuses 200 to 299 go on to the "ret" check: a 204 is parsed, while a 500 is
            // reported as an HTTP failure with its code and message.
            when (response.status) {
                in 200..299 -> {
                    val firstKey = "ret"
                    val statsObjKey = "last_ret_value_stats"
                    if (result.has(firstKey)) {
                        // A zero "ret" means the server accepted the events
                        if (result.getInt(firstKey) == 0) {
                            // Every key in the reply is saved as a custom pref value, except that
                            // "ret" is saved under last_ret_value_stats. For example,
                            // {"ret":0,"x":5} stores 0 under last_ret_value_stats and 5 under x.
                            for ((key, value) in JsonToMap.toMap(result)) {
                                logd(null, StatParamMessage(key, value))
                                if (key == firstKey) {
                                    StatsUtils.prefs(context).setCustomValue(statsObjKey, value)
                                } else {
                                    StatsUtils.prefs(context).setCustomValue(key, value)
                                }
                            }
                            // Deletion runs in a new IO scope after the prefs are written and is
                            // not awaited, so onSuccess can clear paused before the events are
                            // removed.
                            CoroutineScope(Dispatchers.IO).launch {
                                DeleteEventsJob(requestBody, context)()
                            }
                        } else {
                            // A nonzero code is also stored under last_ret_value_stats, so both
                            // "ret" branches leave the latest value there; no events are deleted
                            // on this path.
                            val code = result.getInt(firstKey)
                            loge(null, StatsFailureMessage(code))
                            StatsUtils.prefs(context).setCustomValue(statsObjKey, code)
                            PelririxStats.sendFirebaseEvent(
                                FirebaseStatBroadcast.EVENT_FAILED_PARSING,
                                Bundle().apply {
                                    putInt("code", code)
                                    putString("type", "stats")
                                }
                            )
                            logd(null, ServerResponseErrorLog)
                        }
                    } else {
                        // With no "ret" field, nothing is stored or deleted, and the Firebase
                        // event carries a message in place of a code.
                        loge(null, NoResponseCodeMessage())
                        PelririxStats.sendFirebaseEvent(
                            FirebaseStatBroadcast.EVENT_FAILED_PARSING,
                            Bundle().apply {
                                putString(
                                    "message",
                                    "stat response parsing failed with no response code"
                                )
                                putString("type", "stats")
                            }
                        )
                        logd(null, ServerResponseErrorLog)
                    }
                }
                else -> {
                    // Non-2xx statuses skip the "ret" check entirely; this event has no "type"
                    // field, and the sent events are kept.
                    PelririxStats.sendFirebaseEvent(
                        FirebaseStatBroadcast.EVENT_HTTP_FAILURE,
                        Bundle().apply {
                            putInt("code", response.status)
                            putString("message", response.message)
                        }
                    )
                }
            }
        }
        // Reached on every onSuccess path, including a null response, so paused is always cleared
        // once handling ends.
        SessionState.paused = false
    }

    override fun onFailure(e: IOException?) {
        // A null exception is not logged, but paused is still cleared below.
        e?.let {
            loge(e, GenerateStatsFailureLog(e))
        }
        SessionState.paused = false
    }
}
