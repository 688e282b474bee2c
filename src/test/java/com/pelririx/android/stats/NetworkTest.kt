/*
 * Tests the library's traffic with StatsServer, which records each request's path and JSON body.
 * Every test starts from Host.start(online = true), so the start's own config exchange has already
 * finished. The tests wait on the SessionState flags that a running config request or stats upload
 * holds, then read the stored events, preferences and Firebase events. They cover a config
 * exchange, uploads that succeed or are kept back, each response handler branch, an error status
 * without a body, and the two periodic workers.
 */
package com.pelririx.android.stats

import android.app.Application
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.stats.http.HttpRequestBuilder
import app.stats.http.HttpResponse
import app.stats.http.SessionState
import app.stats.tasks.ConfigResponseHandler
import app.stats.tasks.StatsResponseHandler
import app.stats.http.EventJson
import com.pelririx.android.stats.events.EventNames
import com.pelririx.android.stats.events.FirebaseStatBroadcast
import com.pelririx.android.stats.workers.ConfigDispatchWorker
import com.pelririx.android.stats.workers.StatsDispatchWorker
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.TreeMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.HostApp
import stubs.StatsServer

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    private lateinit var app: Application
    /**
     * The getter goes through StatsUtils on each read, so it uses the app that startOnline
     * assigned.
     */
    private val prefs get() = StatsUtils.prefs(app)

    @Before
    fun startOnline() {
        // The online start blocks until the first config received event, so StatsServer.requests
        // already holds the start's config request.
        app = Host.start(online = true)
    }

    private fun events() = Host.events(app)

    /**
     * Inserts count DAU events whose n parameter runs from 0 to count - 1. The insert runs on the
     * IO dispatcher because it touches the database.
     */
    private fun store(count: Int) = runBlocking(Dispatchers.IO) {
        StatsUtils.insertEvents(app, List(count) { StatsUtils.makeEvent(EventNames.DAU, mapOf("n" to it)) })
    }

    /**
     * paused is true while a stats upload runs. If sendStatsRequest starts no upload, the wait
     * ends at the first check.
     */
    private fun upload(what: String) {
        StatsUtils.sendStatsRequest(app)
        Host.waitFor(what) { !SessionState.paused }
    }

    @Test
    fun configExchange() {
        PelririxStats.setApId("ap-2")
        PelririxStats.setAcId(app, "ac-2")
        // StatsServer answers with log_batch 20. The finally block sets it back to 50 because the
        // server's settings outlive this test.
        StatsServer.settings["log_batch"] = 20
        try {
            val sent = StatsServer.requests.size
            StatsUtils.sendConfigRequest(app)
            Host.waitFor("the config answer") { !SessionState.sessionActive }

            // Dropping the requests counted before the call, single() asserts that exactly one
            // request went out for this exchange.
            val (path, body) = StatsServer.requests.drop(sent).single()
            val config = body.getJSONObject("command").getJSONObject("config")
            assertEquals("/config", path)
            assertEquals(listOf("ap-2", "ac-2", prefs.getClientId()), listOf("apid", "acid", "clid").map(config::getString))
            assertEquals(prefs.getCgid(), config.getString("cgid"))
            // The server's log_batch and a ret of 0 are copied into preferences from the answer.
            assertEquals(20, prefs.prefs.getInt("log_batch", 0))
            assertEquals(0, prefs.prefs.getInt("last_ret_value_config", -1))
            // The start and this call make two exchanges, yet each first config event was sent
            // only once.
            for (once in listOf(FirebaseStatBroadcast.EVENT_FIRST_CONFIG_REQUESTED, FirebaseStatBroadcast.EVENT_FIRST_CONFIG_RECEIVED)) {
                assertEquals(once, 1, Host.names().count { it == once })
            }
        } finally {
            StatsServer.settings["log_batch"] = 50
        }
    }

    @Test
    fun statsUpload() {
        // With the latest DAU three days old, addDausIfMissing stores today's DAU and two
        // synthetic ones, and those three are uploaded without a direct upload call.
        prefs.setLatestDauTimestamp(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3))
        StatsUtils.addDausIfMissing(app)
        Host.waitFor("the upload of the day's DAU and two synthetic ones") { StatsServer.eventsOf(prefs.getCgid()).size == 3 }
        // The uploaded events are deleted only after the successful answer, so the test waits for
        // an empty table.
        Host.waitFor("the sent events' deletion") { events().isEmpty() }

        val stats = StatsServer.requests.last().second.getJSONObject("stats")
        assertEquals("ap-test", stats.getString("apid"))
        assertEquals(StatsServer.eventsOf(prefs.getCgid()).keys, List(3) { stats.getJSONArray("events").getJSONObject(it).getString("id") }.toSet())
        assertEquals(0, prefs.prefs.getInt("last_ret_value_stats", -1))
        // After one upload of three events, the stored counter reads 3.
        assertEquals(3, prefs.prefs.getInt("stored", 0))
    }

    @Test
    fun statsUploadKeepsEventsItCannotSend() {
        val sent = StatsServer.requests.size
        // With nothing stored, no request goes out and the request count stays at sent.
        upload("an upload with nothing stored")
        assertEquals(sent, StatsServer.requests.size)

        store(2)
        // StatsServer refuses an unknown cgid. Both events stay in the database, ret 2 is
        // recorded, and a parsing failure of type stats is reported.
        prefs.setCgid("cg-unknown")
        upload("an upload the stand-in refuses")
        assertEquals(2, events().size)
        assertEquals(2, prefs.prefs.getInt("last_ret_value_stats", -1))
        assertEquals("stats", Host.firebaseEvents.last { it.first == FirebaseStatBroadcast.EVENT_FAILED_PARSING }.second.getString("type"))

        // Offline, no request is made, so sent + 1 counts only the refused upload.
        Host.setOnline(app, false)
        upload("an upload offline")
        assertEquals(sent + 1, StatsServer.requests.size)
        assertEquals(2, events().size)
    }

    @Test
    fun responseHandlerBranches() {
        // Builds a response with the given status, body bytes and an empty header map.
        fun response(status: Int, body: String) = HttpResponse(body.toByteArray(), status, "status $status", TreeMap())
        fun failures(name: String) = Host.firebaseEvents.filter { it.first == name }.map { it.second }
        store(1)

        // Both a 200 with an empty object and a 500 with an HTML body clear paused. Neither counts
        // as a valid stats answer, so the one stored event remains.
        SessionState.paused = true
        StatsResponseHandler(app, EventJson()).onSuccess(response(200, "{}"))
        assertFalse(SessionState.paused)
        SessionState.paused = true
        StatsResponseHandler(app, EventJson()).onSuccess(response(500, "<html>Internal Server Error</html>"))
        assertFalse(SessionState.paused)
        assertEquals(1, events().size)

        // The first answer records ret 4. The second has no config object and is reported as not a
        // valid config response. The 503 still clears sessionActive.
        ConfigResponseHandler(app).onSuccess(response(200, """{"command":{"config":{"ret":4}}}"""))
        ConfigResponseHandler(app).onSuccess(response(200, """{"command":{}}"""))
        SessionState.sessionActive = true
        ConfigResponseHandler(app).onSuccess(response(503, "<html>Service Unavailable</html>"))
        assertFalse(SessionState.sessionActive)
        assertEquals(4, prefs.prefs.getInt("last_ret_value_config", -1))

        val parsing = failures(FirebaseStatBroadcast.EVENT_FAILED_PARSING)
        // Parsing failures appear in call order: the stats 200, then the two config 200s. The 500
        // and 503 are reported as HTTP failures instead.
        assertEquals(listOf("stats", "config", "config"), parsing.map { it.getString("type") })
        assertEquals("stat response parsing failed with no response code", parsing[0].getString("message"))
        assertEquals(4, parsing[1].getInt("code"))
        assertEquals("not a valid config response", parsing[2].getString("message"))
        assertEquals(listOf(500, 503), failures(FirebaseStatBroadcast.EVENT_HTTP_FAILURE).map { it.getInt("code") })
    }

    @Test
    fun errorStatusWithNoBodyReachesTheHandler() {
        // Port 0 lets the OS choose a free port. A length of -1 in sendResponseHeaders sends the
        // 500 with no body.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { it.sendResponseHeaders(500, -1); it.close() }
            start()
        }
        try {
            SessionState.paused = true
            // The builder is used directly with an explicit URL, so the handler receives this
            // server's bodiless answer.
            HttpRequestBuilder().apply { url = "http://${server.address.address.hostAddress}:${server.address.port}/stats" }
                .setJsonBody(EventJson()).execute(StatsResponseHandler(app, EventJson()))
            Host.waitFor("the handler's answer") { !SessionState.paused }
            assertEquals(listOf(500), Host.firebaseEvents.filter { it.first == FirebaseStatBroadcast.EVENT_HTTP_FAILURE }.map { it.second.getInt("code") })
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun dispatchWorkersRunTheExchanges() {
        store(2)
        // Clearing the referrer makes the config worker fetch it again, which the final assertion
        // checks against HostApp.REFERRER.
        prefs.setInstallReferrer(null)
        val sent = StatsServer.requests.size
        val work = WorkManager.getInstance(app)
        val requests = listOf(ConfigDispatchWorker::class.java, StatsDispatchWorker::class.java).map(OneTimeWorkRequest::from)
        work.enqueue(requests)
        // getWorkInfoById(...).get() blocks until the current state is read, and each request must
        // reach SUCCEEDED.
        Host.waitFor("both workers") {
            requests.all { work.getWorkInfoById(it.id).get()?.state == WorkInfo.State.SUCCEEDED }
        }
        Host.waitFor("the worker's upload") { events().isEmpty() }
        // Comparing as a set checks that one /config and one /stats path were hit, whatever order
        // the workers ran in.
        assertEquals(setOf("/config", "/stats"), StatsServer.requests.drop(sent).map { it.first }.toSet())
        Host.waitFor("the config worker's lookups") {
            Host.names().containsAll(listOf(FirebaseStatBroadcast.EVENT_REFERRAL_FROM_SCHEDULED_CONFIG, FirebaseStatBroadcast.EVENT_AVDID_FROM_SCHEDULED_CONFIG))
        }
        assertEquals(HostApp.REFERRER, prefs.prefs.getString("install_referer", null))
    }
}
