/*
 * Checks the public PelririxStats calls inside stubs.HostApp as Host.start runs it. The tests
 * cover the start's config request, the periodic workers, the DAU lifecycle observer and the
 * retention events. They also cover the ad and custom revenue dispatches with their milestone
 * Firebase events and the Firebase listener. Other tests cover the debug system property and the
 * ring-shaped debug log file, the refusal to start outside the main process, and where the apid
 * and acid come from. Each test begins with Host.reset or Host.start, so counts of observers and
 * Firebase events belong to that test alone.
 */
package com.pelririx.android.stats

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.prefs.QuickStatsPrefs
import com.pelririx.android.stats.events.EventNames
import com.pelririx.android.stats.exceptions.InitException
import com.pelririx.android.stats.firebase.FirebaseKey
import com.pelririx.android.stats.logging.SDK_LOG_TAG
import com.pelririx.android.stats.logging.loge
import java.io.File
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemProperties
import stubs.HostApp
import stubs.StatsServer

@RunWith(RobolectricTestRunner::class)
class PelririxStatsTest {
    /**
     * Host.reset removes every observer from the process lifecycle, so this count is what the
     * library's start added.
     */
    private val dauObservers get() = (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).observerCount
    /**
     * Gives a millisecond timestamp the given number of days before now.
     */
    private val daysAgo = { days: Long -> System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days) }

    private fun count(key: FirebaseKey) = Host.names().count { it == key.key }

    /**
     * Reads the adunit parameter of each stored event with the given name. The !! relies on ad
     * events always carrying parameters.
     */
    private fun stored(app: Application, name: EventNames) =
        Host.events(app).filter { it.name == name }.map { JSONObject(it.optionalParams!!).getString("adunit") }

    @Test
    fun startInTheHost() {
        // The install time is written with commit before the start, so the start already sees an
        // app installed eight days ago.
        Host.reset().getSharedPreferences("quick_stats", 0).edit().putLong("installed_timestamp_seconds", daysAgo(8)).commit()
        val app = Host.start(online = true)

        val prefs = StatsUtils.prefs(app)
        // Takes the last config request sent with this install's client id, skipping requests left
        // by earlier tests.
        val config = StatsServer.requests.map { it.second.optJSONObject("command")?.optJSONObject("config") }
            .last { it?.optString("clid") == prefs.getClientId() }!!
        assertEquals(HostApp.REFERRER, config.getString("referral"))
        assertEquals(HostApp.REFERRER, prefs.prefs.getString("install_referer", null))
        // Each unique periodic work must be enqueued exactly once with an eight-hour interval.
        for (name in listOf("quick_config_dispatch_worker", "quick_stats_dispatch_worker")) {
            val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().single()
            assertEquals(WorkInfo.State.ENQUEUED, work.state)
            assertEquals(TimeUnit.HOURS.toMillis(8), work.periodicityInfo!!.repeatIntervalMillis)
        }
        assertEquals(1, dauObservers)
        // Eight days since install yields only the 7-day retention event.
        assertEquals(listOf("av_stats_retention_7"), Host.names().filter { it.startsWith("av_stats_retention") })

        // A second initialise adds no second DAU observer and leaves no retention event still to
        // report.
        PelririxStats.initialise(app)
        assertEquals(1, dauObservers)
        assertEquals(emptyList<FirebaseKey>(), StatsUtils.getRelevantRetentionEvents(app))
    }

    @Test
    fun customRevenueEvent() {
        val app = Host.start(online = true)
        // The revenue stream id is stored upper-cased, so promo_1 is uploaded as PROMO_1.
        PelririxStats.dispatchCustomRevenueEvent("promo_1")
        Host.waitFor("the upload") {
            StatsServer.eventsOf(StatsUtils.prefs(app).getCgid()).values
                .any { it.getString("name") == "custom_revenue" && it.getString("revenue-stream-id") == "PROMO_1" }
        }
        // Every dispatch counts one occurrence. The milestone CustomRevenueOccurred5 fires exactly
        // once, on the fifth.
        for (occurrence in 2..5) {
            PelririxStats.dispatchCustomRevenueEvent("promo_$occurrence")
            Host.waitFor("occurrence $occurrence") { count(FirebaseKey.CustomRevenueOccurred) == occurrence }
        }
        assertEquals(1, count(FirebaseKey.CustomRevenueOccurred5))

        // A blank name, a name with a space and a 256-character name are each refused with
        // IllegalArgumentException.
        for (name in listOf(" ", "a b", "a".repeat(256))) {
            assertThrows(name, IllegalArgumentException::class.java) { PelririxStats.dispatchCustomRevenueEvent(name) }
        }
    }

    @Test
    fun adViewedEvent() {
        val app = Host.start()
        // Setting the count to 20 makes the next view the 21st, which fires AdViewed21.
        StatsUtils.prefs(app).setAdViewCount(20)
        PelririxStats.dispatchAdViewedEvent("banner")
        Host.waitFor("the 21st view") { count(FirebaseKey.AdViewed21) == 1 }
        // An empty ad unit is logged with the error text and still stored and counted as the 22nd
        // view.
        PelririxStats.dispatchAdViewedEvent("")
        Host.waitFor("the 22nd view") { count(FirebaseKey.AdViewed) == 2 }

        assertEquals(1, count(FirebaseKey.AdViewed21))
        assertEquals(listOf("banner", ""), stored(app, EventNames.AD_VIEWED))
        assertTrue(ShadowLog.getLogsForTag(SDK_LOG_TAG).any { it.msg == "Ad unit string cannot be null or empty" })
    }

    @Test
    fun adClickedEvent() {
        val app = Host.start()
        // A count of 4 makes this click the 5th, which fires AdClicked5.
        StatsUtils.prefs(app).setAdClickCount(4)
        PelririxStats.dispatchAdClickedEvent("banner")
        Host.waitFor("the 5th click") { count(FirebaseKey.AdClicked5) == 1 }
        assertEquals(listOf("banner"), stored(app, EventNames.AD_CLICKED))
    }

    @Test
    fun foregroundStoresTheDaysDau() {
        val app = Host.start()
        // Setting up an activity brings the process to the foreground, and the lifecycle observer
        // then stores the day's DAU.
        Robolectric.buildActivity(Activity::class.java).setup()
        Host.waitFor("the day's DAU") { Host.events(app).isNotEmpty() }
        assertEquals(listOf(EventNames.DAU), Host.events(app).map { it.name })
    }

    @Test
    fun firebaseListenerReceivesEachEvent() {
        Host.start()
        val received = mutableListOf<Pair<String, Bundle>>()
        // The listener gets the very Bundle passed to sendFirebaseEvent, and onAdClicked reaches
        // it as the AdClicked key.
        PelririxStats.listenToFirebaseEvents { name, params -> received += name to params }
        val params = Bundle().apply { putInt("code", 7) }
        PelririxStats.sendFirebaseEvent("custom", params)
        PelririxStats.onAdClicked()

        assertEquals(listOf("custom", FirebaseKey.AdClicked.key), received.map { it.first })
        assertSame(params, received[0].second)
    }

    @Test
    fun debugPropertyAndLogFile() {
        val app = Host.start()
        // The property value 1 turns debug on, and an empty value turns it off.
        ShadowSystemProperties.override("debug.com.pelririx.android.stats", "1")
        assertTrue(PelririxStats.isDebug())
        ShadowSystemProperties.override("debug.com.pelririx.android.stats", "")
        assertFalse(PelririxStats.isDebug())

        val file = File(app.filesDir, "stats-log.txt")
        PelririxStats.enableDebugFileWriting(app, true)
        try {
            PelririxStats.dispatchAdViewedEvent("")
            Host.waitFor("the log line") {
                file.exists() && file.readLines().any { it.endsWith("Message: Ad unit string cannot be null or empty") } &&
                    count(FirebaseKey.AdViewed) == 1
            }
            // A new log file opens with the header line-index=1, pointing at the first slot.
            assertEquals("line-index=1", file.readLines().first())

            // A full ring: each line written at once takes a slot of its own, and the index points
            // at the first slot not yet taken.
            file.writeText("line-index=1\n" + (1..1000).joinToString("") { "old $it\n" })
            repeat(50) { loge { "burst $it" } }
            // Starting at index 1, the 50 lines overwrite slots 1 to 50. The file stays at 1001
            // lines, old 1000 stays last, the first old line is old 51 at index 51, and the header
            // reads line-index=51.
            Host.waitFor("50 lines in the full ring") {
                val lines = file.readLines()
                lines.size == 1001 && lines.last() == "old 1000" &&
                    lines.first() == "line-index=${lines.indexOfFirst { it.startsWith("old ") }}" &&
                    (0 until 50).all { n -> lines.count { it.endsWith("Message: burst $n") } == 1 }
            }
        } finally {
            // Writing is turned off in finally so that later tests leave the file alone.
            PelririxStats.enableDebugFileWriting(app, false)
        }
    }

    @Test
    fun startRules() {
        val app = Host.reset()
        // In a process whose name has the :remote suffix, initialise does not start the library. A
        // dispatch then throws InitException and no DAU observer is added.
        ShadowApplication.setProcessName("${app.packageName}:remote")
        try {
            PelririxStats.initialise(app)
            assertThrows(InitException::class.java) { PelririxStats.dispatchAdClickedEvent("banner") }
            assertEquals(0, dauObservers)
        } finally {
            ShadowApplication.setProcessName(app.packageName)
        }

        val prefs = StatsUtils.prefs(app).prefs
        // Without an install time there are no retention events.
        assertEquals(emptyList<FirebaseKey>(), StatsUtils.getRelevantRetentionEvents(app))
        // At 31 days with 7 already reported, the 14- and 30-day events are due. They are recorded
        // as reported, so the next call returns nothing.
        prefs.edit().putLong("installed_timestamp_seconds", daysAgo(31)).putInt("daysSinceAppInstallLastReportedValue", 7).commit()
        assertEquals(listOf("av_stats_retention_14", "av_stats_retention_30"), StatsUtils.getRelevantRetentionEvents(app).map { it.key })
        assertEquals(emptyList<FirebaseKey>(), StatsUtils.getRelevantRetentionEvents(app))
    }

    @Test
    fun idRules() {
        val app = Host.reset()
        // The apid is read as ap-test even though only the acid is set explicitly.
        val prefs = QuickStatsPrefs(app)
        assertEquals("ap-test", prefs.getApid())
        PelririxStats.setAcId(app, "ac-2")
        assertEquals("ac-2", prefs.getAcid())

        // With the preferences cleared and the meta-data emptied, neither id has a source left, so
        // both getters throw InitException.
        app.getSharedPreferences("quick_stats", 0).edit().clear().commit()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData = Bundle()
        assertThrows(InitException::class.java) { prefs.getApid() }
        assertThrows(InitException::class.java) { prefs.getAcid() }
    }
}
