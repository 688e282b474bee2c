/*
 * Checks how the library stores events, DAUs, in-app purchase order ids and subscription renewals
 * in its database, and the rules derived from them. Each test starts the host app, calls
 * StatsUtils or PelririxStats, and then reads the rows and the Firebase events back. Reads and
 * writes of the database run in runBlocking on the IO dispatcher, and waitFor covers work the
 * library finishes on its own threads.
 */
package com.pelririx.android.stats

import app.stats.tasks.SubEventSync
import app.stats.tasks.iapEventExistsCoroutine
import com.pelririx.android.stats.events.EventNames
import com.pelririx.android.stats.exceptions.InitException
import com.pelririx.android.stats.firebase.FirebaseKey
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StorageTest {

    @Test
    fun dispatchEventStoresTheEvent() {
        // Dispatching after only a reset, before the host's start, throws InitException.
        assertThrows(InitException::class.java) {
            PelririxStats.dispatchEvent(Host.reset(), EventNames.PURCHASE_UPDATE)
        }
        val app = Host.start()
        // The event takes the current cgid. UUID.fromString throws unless eventId is a valid UUID,
        // and the data lands in the quickstats-db file.
        StatsUtils.prefs(app).setCgid("cg-1")
        PelririxStats.dispatchEvent(app, EventNames.PURCHASE_UPDATE, mapOf("sku" to "a"), false)
        Host.waitFor("the stored event") { Host.events(app).isNotEmpty() }

        val event = Host.events(app).single()
        assertEquals(EventNames.PURCHASE_UPDATE, event.name)
        UUID.fromString(event.eventId)
        assertEquals("cg-1", event.cgid)
        assertEquals("a", JSONObject(event.optionalParams!!).getString("sku"))
        assertTrue(app.getDatabasePath("quickstats-db").exists())
    }

    @Test
    fun addDausIfMissingFillsTheGap() {
        val app = Host.start()
        // The first call stores the day's DAU. A second call on the same day stores nothing more.
        StatsUtils.addDausIfMissing(app)
        Host.waitFor("the first DAU") { Host.events(app).size == 1 }
        StatsUtils.addDausIfMissing(app)
        assertEquals(1, Host.events(app).size)

        // After the table is emptied and the latest DAU is set three days back, the call stores
        // today's real DAU and two synthetic ones. Sorted newest first, their flags read false,
        // true, true, and they sit exactly one day apart.
        runBlocking(Dispatchers.IO) { StatsUtils.deleteEvents(app, Host.events(app)) }
        val threeDaysAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3)
        StatsUtils.prefs(app).setLatestDauTimestamp(threeDaysAgo)
        StatsUtils.addDausIfMissing(app)
        Host.waitFor("three DAUs") { Host.events(app).size == 3 }

        val dau = Host.events(app).sortedByDescending { it.time }
        assertEquals(listOf(false, true, true), dau.map { JSONObject(it.optionalParams!!).getBoolean("synthetic") })
        assertEquals(TimeUnit.DAYS.toMillis(1), dau[0].time - dau[1].time)
        assertEquals(TimeUnit.DAYS.toMillis(1), dau[1].time - dau[2].time)
    }

    @Test
    fun purchasesAndSubscriptions() {
        val app = Host.start()
        // Two distinct order ids give two rows. The existence check afterwards leaves both in
        // place.
        StatsUtils.insertIapEventFromOrderId(app, "GPA.7")
        StatsUtils.insertIapEventFromOrderId(app, "GPA.8")
        val iap = { runBlocking(Dispatchers.IO) { StatsUtils.getAllIapEvents(app) }.map { it.orderId } }
        Host.waitFor("two order ids") { iap().size == 2 }
        runBlocking(Dispatchers.IO) { iapEventExistsCoroutine(app, "GPA.7") }
        assertEquals(listOf("GPA.7", "GPA.8"), iap().sortedBy { it })

        val renewCount = { runBlocking(Dispatchers.IO) { StatsUtils.getSubEvent(app, "GPA.1") }?.renewCount }
        val renewals = { Host.names().count { it == FirebaseKey.SubRenewed.key } }
        // GPA.1..4 becomes order id GPA.1 with renew count 5. A new subscription fires SubRenewed5
        // and one SubRenewed.
        StatsUtils.processSubEvent(app, "GPA.1..4")
        Host.waitFor("the new subscription") { FirebaseKey.SubRenewed5.key in Host.names() }
        assertEquals(5, renewCount())
        assertEquals(1, renewals())

        // Syncing the same order again fires no further renewal.
        runBlocking(Dispatchers.IO) { SubEventSync(app, StatsUtils.makeSubEventFromOrderId("GPA.1..4")).run() }
        assertEquals(1, renewals())

        // GPA.1..9 raises the count to 10, fires SubRenewed10 and makes the second renewal.
        StatsUtils.processSubEvent(app, "GPA.1..9")
        Host.waitFor("the renewal") { FirebaseKey.SubRenewed10.key in Host.names() }
        assertEquals(10, renewCount())
        assertEquals(2, renewals())

        // GPA.7 is missing from the first list, so its row is removed while GPA.8 stays. GPA.1 is
        // missing from the empty second list, so its subscription row goes and getSubEvent returns
        // null.
        StatsUtils.processCanceledPurchases(app, listOf("GPA.8"), emptyList())
        Host.waitFor("the cancellations") {
            Host.names().containsAll(listOf(FirebaseKey.IapCancelled.key, FirebaseKey.SubCancelled.key))
        }
        assertEquals(listOf("GPA.8"), iap())
        assertEquals(null, renewCount())
    }

    @Test
    fun deleteEventsRemovesOnlyTheGivenEvents() {
        val app = Host.start()
        // Of three stored events, the first two are deleted by their ids, so only the third
        // remains.
        val stored = List(3) { StatsUtils.makeEvent(EventNames.DAU, null) }
        runBlocking(Dispatchers.IO) {
            StatsUtils.insertEvents(app, stored)
            StatsUtils.deleteEvents(app, stored.take(2))
        }
        assertEquals(listOf(stored[2].eventId), Host.events(app).map { it.eventId })
    }

    @Test
    fun batchSizeAndRenewCountRules() {
        val app = Host.start()
        // A log-batch of 2 caps the table, so only 2 of the 3 inserted events are kept.
        StatsUtils.prefs(app).setCustomValue("log-batch", 2)
        runBlocking(Dispatchers.IO) { StatsUtils.insertEvents(app, List(3) { StatsUtils.makeEvent(EventNames.DAU, null) }) }
        assertEquals(2, Host.events(app).size)

        // The number after .. plus one is the renew count, so abc..0 gives order id abc and count
        // 1. An id without .. gets count 0.
        assertEquals(1, StatsUtils.makeSubEventFromOrderId("abc..0").renewCount)
        assertEquals("abc", StatsUtils.makeSubEventFromOrderId("abc..0").orderId)
        assertEquals(0, StatsUtils.makeSubEventFromOrderId("abc").renewCount)
    }
}
