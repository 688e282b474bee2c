/*
 * Collects the headers, query parameters, target URL, body and callback for one stats request,
 * then hands itself to an HttpRequestTask posted on a priority handler thread. Callers fill the
 * public maps and fields, may call setJsonBody, and then call execute. handleResponse receives the
 * outcome, logs the elapsed time and passes it to the callback. buildQueryString turns queryParams
 * into the suffix of the URL.
 */
package app.stats.http

import android.os.Handler
import com.pelririx.android.stats.logging.logd
import com.pelririx.android.stats.logging.loge
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.Charset

internal class HttpRequestBuilder : HttpRequest {

    /**
     * Created and reset for each builder; its counter decides which handler thread execute posts
     * to.
     */
    private val threadConfig: PriorityThreads = PriorityThreads().reset()

    val headers = HashMap<String, String>()
    val queryParams = HashMap<String, String>()
    var url = "https://stats.example/stats"
    var body: ByteArray? = null
    var callback: ResultCallback? = null

    /**
     * Turns the JSON into text and stores its UTF-8 bytes as the body; after this call the
     * Content-Type header is always application/json, and the builder is returned so calls can be
     * chained.
     */
    fun setJsonBody(json: EventJson): HttpRequestBuilder {
        val payload = json.toString()
        if (payload == null) {
            body = null
        } else {
            body = try {
                payload.toByteArray(Charset.forName("UTF-8"))
            } catch (e: UnsupportedEncodingException) {
                loge(e, BodyEncodingErrorMessage(e))
                body
            }
        }
        headers["Content-Type"] = "application/json"
        return this
    }

    fun execute(callback: ResultCallback): HttpRequestBuilder {
        // ApiTimingMessage reads this start time when the response is logged, so it has to be set
        // before the task is posted.
        sessionStart = System.currentTimeMillis()
        this.callback = callback

        threadConfig.run {
            val task = HttpRequestTask(this@HttpRequestBuilder)
            // Picks the handler thread that matches the current priority level
            val thread = when (counter) {
                -2 -> lowestThread
                -1 -> lowThread
                0 -> normalThread
                else -> null
            }
            // With a null thread nothing is posted, so the request does not run, but the builder
            // is still returned.
            thread?.let { Handler(it.looper).post(task) }
        }
        return this
    }

    override fun baseUrl() = url

    override fun path() = buildQueryString()

    override fun headers(): Map<String, String> = headers

    override fun body() = body

    override fun complete(response: HttpResponse?, e: IOException?) = handleResponse(response, e)

    /**
     * A non-null e always leads to onFailure, even when a response is also present. When the
     * callback runs without throwing, the method returns early. Otherwise a callback exception is
     * logged first, and the failure line below may then use the fallback text because e is null.
     */
    fun handleResponse(response: HttpResponse?, e: IOException?) {
        logd { ApiTimingMessage() }

        try {
            callback?.apply {
                if (e != null)
                    onFailure(e)
                else
                    onSuccess(response)
                return
            }
        } catch (ex: Exception) {
            loge(ex, SendErrorMessage(ex))
        }
        // Reached when there is no callback or the callback failed
        loge(e, SendFailureMessage(e))
    }

    /**
     * Produces "?k=v&k2=v2" with keys and values URL-encoded as UTF-8, or "" when there are no
     * parameters. For example, q mapped to "a b" gives "?q=a+b". Because HashMap sets the
     * iteration order, the order of the pairs is not fixed.
     */
    fun buildQueryString(): String {
        if (queryParams.isEmpty()) return ""
        val sb = StringBuilder("?")

        for ((key, value) in queryParams) {
            try {
                // A length above 1 means a pair already follows the leading "?", so a separator
                // goes first.
                if (sb.length > 1) sb.append("&")
                sb.append(URLEncoder.encode(key, "UTF-8"))
                sb.append("=")
                sb.append(URLEncoder.encode(value, "UTF-8"))
            } catch (e: Exception) {
                // A pair that throws is logged, and the loop goes on with the remaining pairs.
                loge(e, QueryStringErrorMessage(e))
            }
        }

        return sb.toString()
    }
}
