/*
 * Stand-in for the stats and config servers that the library posts to
 * (https://traffic.example/config and https://stats.analytics.example/stats), which can't be had
 * here. An HTTPS server on this machine's loopback, port 443: the build maps those host names to it
 * (jdk.net.hosts.file) and makes its key, which the JVM trusts (javax.net.ssl.trustStore).
 *
 * /config gives each clid a cgid, keeps it, and answers ret 0 with config-params: the cgid and the
 * settings; a request without apid or clid gets a non-zero ret. /stats keeps the events that a
 * cgid it gave out sends, by id, and answers ret 0 with what it stored; an unknown cgid gets a
 * non-zero ret. Bodies may be gzip or plain. It prints one line a request.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.FileInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.GZIPInputStream
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.json.JSONObject

object StatsServer {
    /** Every body received, in order, with the path it came to. */
    val requests = CopyOnWriteArrayList<Pair<String, JSONObject>>()

    /** Settings handed out with each cgid. */
    val settings = ConcurrentHashMap<String, Any>(mapOf("log_batch" to 50))

    private val cgids = ConcurrentHashMap<String, String>()
    private val events = ConcurrentHashMap<String, MutableMap<String, JSONObject>>()
    private var server: HttpsServer? = null

    fun eventsOf(cgid: String): Map<String, JSONObject> = events[cgid].orEmpty()

    @Synchronized
    fun start() {
        if (server != null) return
        val password = "changeit".toCharArray()
        val keys = KeyStore.getInstance("PKCS12").apply {
            FileInputStream(System.getProperty("stub.keystore")).use { load(it, password) }
        }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keys, password) }.keyManagers
        server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) })
            createContext("/config") { answer(it, ::config) }
            createContext("/stats") { answer(it, ::stats) }
            start()
        }
    }

    private fun config(body: JSONObject): JSONObject {
        val config = body.getJSONObject("command").getJSONObject("config")
        val clid = config.optString("clid")
        val answer = if (config.optString("apid").isBlank() || clid.isBlank()) {
            JSONObject().put("ret", 1)
        } else {
            val params = JSONObject(settings.toMap())
                .put("ret", 0)
                .put("cgid", cgids.getOrPut(clid) { "cg-${UUID.randomUUID()}" })
            JSONObject().put("ret", 0).put("config-params", params)
        }
        return JSONObject().put("command", JSONObject().put("config", answer))
    }

    private fun stats(body: JSONObject): JSONObject {
        val stats = body.getJSONObject("stats")
        val cgid = stats.optString("cgid")
        if (cgid !in cgids.values) return JSONObject().put("ret", 2)
        val kept = events.getOrPut(cgid) { ConcurrentHashMap() }
        val sent = stats.getJSONArray("events")
        for (i in 0 until sent.length()) {
            val event = sent.getJSONObject(i)
            kept[event.getString("id")] = event
        }
        return JSONObject().put("ret", 0).put("stored", sent.length()).put("total", kept.size)
    }

    private fun answer(exchange: HttpExchange, handle: (JSONObject) -> JSONObject) {
        val path = exchange.requestURI.path
        val (status, answer) = try {
            val raw = exchange.requestBody.readBytes()
            val gzip = raw.size > 1 && raw[0] == 0x1f.toByte() && raw[1] == 0x8b.toByte()
            val body = JSONObject(String(if (gzip) GZIPInputStream(raw.inputStream()).readBytes() else raw))
            requests += path to body
            200 to handle(body)
        } catch (e: Exception) {
            400 to JSONObject().put("error", e.toString())
        }
        println("stats stand-in: ${exchange.requestMethod} $path -> $status $answer")
        val bytes = answer.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
