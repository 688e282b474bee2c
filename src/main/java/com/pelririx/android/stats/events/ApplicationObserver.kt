/*
 * Records a DAU entry each time the observed lifecycle owner starts, through
 * StatsUtils.addDausIfMissing and an application context held only weakly. Errors from that call
 * do not escape onStart; they are logged and reported as a custom Firebase event.
 */
package com.pelririx.android.stats.events

import app.stats.event.NoContextLogger
import app.stats.event.OnStartExceptionMessage
import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.logging.loge
import java.lang.ref.WeakReference

class ApplicationObserver(context: Context) : DefaultLifecycleObserver {

    /**
     * Keeps applicationContext rather than the passed context, so an Activity given here is never
     * the object referenced.
     */
    @JvmField
    val applicationContextRef = WeakReference<Context>(context.applicationContext)

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)

        // The weak reference can be cleared; when it is, no DAU is recorded and the missing
        // context is logged.
        val context = applicationContextRef.get()
        if (context != null) {
            try {
                StatsUtils.addDausIfMissing(context)
            } catch (e: Exception) {
                loge(e, OnStartExceptionMessage(e))
                PelririxStats.sendFirebaseEvent(FirebaseStatBroadcast.EVENT_DAU_CAUGHT)
            }
        } else {
            NoContextLogger()
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }
}
