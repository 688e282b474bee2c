/*
 * Singleton front end of the stats library. initialise() runs once per process, and only in the
 * main process: it restores or fetches the install referrer, schedules config and stats requests,
 * registers daily activity, then sends any due retention events. Dispatch methods refuse to run
 * before initialisation, check their input and hand the built event to a task on an IO coroutine.
 * The on-counter methods bump a stored count and forward milestone keys through sendFirebaseEvent,
 * which needs listenToFirebaseEvents to have been called first.
 */
package com.pelririx.android.stats

import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.annotation.RequiresApi
import app.stats.http.SessionState
import app.stats.referrer.ReferrerFetcher
import app.stats.tasks.AdClickTask
import app.stats.tasks.AdViewedExceptionLog
import app.stats.tasks.AdViewedMessageLog
import app.stats.tasks.AdViewedTask
import app.stats.tasks.AdvertiserIdCallback
import app.stats.tasks.insertEventCoroutine
import app.stats.tasks.NotMainProcessLog
import app.stats.tasks.RevenueTask
import com.android.installreferrer.api.InstallReferrerClient
import com.pelririx.android.stats.events.EventNames
import com.pelririx.android.stats.exceptions.AdUnitException
import com.pelririx.android.stats.exceptions.InitException
import com.pelririx.android.stats.firebase.FirebaseKey
import com.pelririx.android.stats.logging.StatsLogger
import com.pelririx.android.stats.logging.logd
import com.pelririx.android.stats.logging.loge
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * App stats library
 */
object PelririxStats {

  const val TAG = "PelririxStats"

  /**
   * Assigned before the process check, so it is set even when initialise returns early in a
   * secondary process.
   */
  lateinit var appContext: Context

  /**
   * Unset until listenToFirebaseEvents is called; reading it earlier throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var firebaseEventCallback: (String, Bundle) -> Unit

  /**
   * Volatile so dispatch calls on other threads see the value written inside the synchronized
   * initialise.
   */
  @Volatile
  internal var hasInitialised = false

  @Synchronized
  fun initialise(context: Context) {
    appContext = context

    // Only the process whose name equals the application id goes on; every other process of the
    // app stops here.
    if (StatsUtils.getProcessName() != StatsUtils.getApplicationId(context)) {
      logd(m = NotMainProcessLog)
      return
    }

    // Checked under the @Synchronized lock, so a repeated call, such as one from the startup
    // initializer and another from the app, does nothing.
    if (hasInitialised) {
      return
    }

    SessionState.sessionActive = false
    SessionState.paused = false

    val idCallback = AdvertiserIdCallback(context)
    // A stored non-blank referrer goes straight to the advertiser id callback; otherwise the
    // install referrer is fetched on an IO coroutine.
    val existingInstallReferrer = StatsUtils.prefs(context).prefs.getString("install_referer", null)
    if (existingInstallReferrer.isNullOrBlank()) {
      val referrerClient = InstallReferrerClient.newBuilder(context).build()
      // run on background thread
      CoroutineScope(Dispatchers.IO).launch { ReferrerFetcher(referrerClient, context, idCallback).fetch() }
    } else {
      idCallback(existingInstallReferrer)
    }

    StatsUtils.scheduleConfigRequest(context)
    StatsUtils.scheduleStatsRequest(context)
    StatsUtils.registerDau(context)

    // The flag is set before retention events are sent, and sending them already requires a
    // registered Firebase listener.
    hasInitialised = true

    dispatchRetentionEventsIfNeeded()
  }

  private fun dispatchRetentionEventsIfNeeded() {
    // Each returned key is forwarded as its own Firebase event with an empty bundle.
    val dispatchKeys = StatsUtils.getRelevantRetentionEvents(appContext)
    for (key in dispatchKeys) {
      sendFirebaseEvent(key.key)
    }
  }

  fun dispatchEvent(
    context: Context, eventName: EventNames, optionalParams: Map<String, Any>? = null,
    shouldDispatchImmediately: Boolean = true
  ) {
    if (!hasInitialised) {
      throw InitException("Please call initialise() before calling dispatchEvent()")
    }
    // The event is built on the calling thread; only insertEventCoroutine runs on IO, and it
    // receives shouldDispatchImmediately unchanged.
    val event = StatsUtils.makeEvent(eventName, optionalParams)

    CoroutineScope(Dispatchers.IO).launch {
      insertEventCoroutine(context, event, shouldDispatchImmediately)
    }
  }

  fun dispatchCustomRevenueEvent(eventName: String) {
    if (!hasInitialised) {
      throw InitException("Please call initialise() before calling dispatchEvent()")
    }
    // Checks run in order (blank, form, length), and the first one that fails throws.
    if (eventName.isBlank()) {
      throw IllegalArgumentException("Event name should not be blank")
    }
    if (!with(StatsUtils) { eventName.isValidForm }) {
      throw IllegalArgumentException("Event name should contain only uppercase letters (A-Z), digits (0-9), and underscores (_)")
    }
    if (!with(StatsUtils) { eventName.isWithin255CharLength }) {
      throw IllegalArgumentException("Event name should not be longer then 256 chars")
    }

    val upperCaseName = eventName.uppercase()
    val event = StatsUtils.makeCustomRevenueEvent(upperCaseName)
    CoroutineScope(Dispatchers.IO).launch {
      RevenueTask(event).run()
    }
  }

  fun dispatchAdViewedEvent(adUnitId: String) {
    if (!hasInitialised) {
      throw InitException("Please call initialise() before calling dispatchAdViewedEvent()")
    }
    // An empty id is only logged, not rethrown; the event is still built and sent with an empty
    // "adunit" value.
    if (adUnitId.isEmpty()) {
      try {
        throw AdUnitException("Ad unit string cannot be null or empty")
      } catch (e: AdUnitException) {
        loge(e, AdViewedExceptionLog(e))
      }
    }
    val event = StatsUtils.makeEvent(EventNames.AD_VIEWED, mapOf("adunit" to adUnitId))

    CoroutineScope(Dispatchers.IO).launch {
      AdViewedTask(event).run()
    }
  }

  fun dispatchAdClickedEvent(adUnitId: String) {
    if (!hasInitialised) {
      throw InitException("Please call initialise() before calling dispatchAdClickedEvent()")
    }
    if (adUnitId.isEmpty()) {
      try {
        throw AdUnitException("Ad unit string cannot be null or empty")
      } catch (e: AdUnitException) {
        loge(e, AdViewedMessageLog(e))
      }
    }
    val event = StatsUtils.makeEvent(EventNames.AD_CLICKED, mapOf("adunit" to adUnitId))

    CoroutineScope(Dispatchers.IO).launch {
      AdClickTask(event).run()
    }
  }

  fun onAdViewed() {
    // ad tracking stuff
    val adViewNumber = StatsUtils.onAdViewed(appContext)
    // Every call sends AdViewed; a milestone key is added only when the stored count equals
    // exactly 21, 50 or 200. For example, count 50 sends AdViewed and AdViewed50, while count 51
    // sends only AdViewed.
    val dispatchKeys = ArrayList<FirebaseKey>().apply {
      add(FirebaseKey.AdViewed)
      when (adViewNumber) {
        21L -> add(FirebaseKey.AdViewed21)
        50L -> add(FirebaseKey.AdViewed50)
        200L -> add(FirebaseKey.AdViewed200)
      }
    }

    for (key in dispatchKeys) {
      sendFirebaseEvent(key.key)
    }
  }

  fun onAdClicked() {
    // ad tracking stuff
    val adClickNumber = StatsUtils.onAdClicked(appContext)
    // Same pattern for clicks: milestones at exactly 5, 10, 25 and 50.
    val dispatchKeys = ArrayList<FirebaseKey>().apply {
      add(FirebaseKey.AdClicked)
      when (adClickNumber) {
        5L -> add(FirebaseKey.AdClicked5)
        10L -> add(FirebaseKey.AdClicked10)
        25L -> add(FirebaseKey.AdClicked25)
        50L -> add(FirebaseKey.AdClicked50)
      }
    }

    for (key in dispatchKeys) {
      sendFirebaseEvent(key.key)
    }
  }

  fun onCustomRevenueOccurred() {
    // ad tracking stuff
    val revenueTrackingNumber = StatsUtils.onCustomRevenueOccurred(appContext)
    // Same pattern for custom revenue: milestones at exactly 5, 10, 20 and 50.
    val dispatchedKeys = ArrayList<FirebaseKey>().apply {
      add(FirebaseKey.CustomRevenueOccurred)
      when (revenueTrackingNumber) {
        5L -> add(FirebaseKey.CustomRevenueOccurred5)
        10L -> add(FirebaseKey.CustomRevenueOccurred10)
        20L -> add(FirebaseKey.CustomRevenueOccurred20)
        50L -> add(FirebaseKey.CustomRevenueOccurred50)
      }
    }

    for (key in dispatchedKeys) {
      sendFirebaseEvent(key.key)
    }
  }

  fun setApId(apid: String) {
    // Relies on appContext, so initialise must have run first; setAcId takes its own context
    // instead.
    val appPrefs = StatsUtils.prefs(appContext)
    appPrefs.setApid(apid)
  }

  fun setAcId(context: Context, acid: String) {
    val appPrefs = StatsUtils.prefs(context)
    appPrefs.setAcid(acid)
  }

  fun isDebug() = StatsLogger.isDebugEnabled()

  @RequiresApi(Build.VERSION_CODES.O)
  fun enableDebugFileWriting(context: Context, enabled: Boolean) {
    // The runtime check repeats the annotation's requirement; on lower API levels the call does
    // nothing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      StatsUtils.enableFileWriting(context, enabled)
    }
  }

  fun listenToFirebaseEvents(firebaseEventCallback: (name: String, params: Bundle) -> Unit) {
    this.firebaseEventCallback = firebaseEventCallback
  }

  fun sendFirebaseEvent(eventName: String, bundle: Bundle = Bundle()) {
    // forwards the event to the registered listener
    Log.d(TAG, "firebase event: $eventName")
    // The callback runs synchronously on the caller's thread.
    firebaseEventCallback.invoke(eventName, bundle)
  }
}
