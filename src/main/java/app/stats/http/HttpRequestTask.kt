/*
 * Sends an HttpRequest as a POST and hands the outcome back through the request's complete method,
 * on whatever thread runs this Runnable. run calls openConnection, which applies the headers and
 * writes the body. readResponse then collects the status, headers and body into an HttpResponse. A
 * success reaches complete as a response with a null error. A failure reaches it as a null
 * response plus an IOException.
 */
package app.stats.http

import com.pelririx.android.stats.logging.loge
import com.pelririx.android.stats.logging.logd
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.TreeMap

internal class HttpRequestTask(val req: HttpRequest) : Runnable {

    override fun run() {
        try {
            val connection = openConnection()
            readResponse(connection)
        } catch (e: IOException) {
            req.complete(null, e)
            loge(e) { IoErrorLog(e)() }
        }
    }

    fun openConnection(): HttpURLConnection {
        val url = URL(req.baseUrl() + req.path())
        val c = url.openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        // 30000 ms sets a 30 second limit for establishing the connection.
        c.connectTimeout = 30000
        c.doInput = true

        logd { UrlLog(url)() }
        logd { RequestMethodLog("POST")() }
        logd { HttpHeadersLog(this)() }

        val body = req.body()
        if (body != null) {
            logd { RequestBodyLog(this)() }
        }

        // Headers must be set before the body is written, because writing the output stream starts
        // the connection and request properties cannot change after that.
        for ((key, value) in req.headers()) {
            c.setRequestProperty(key, value)
        }

        if (body != null) {
            // doOutput has to be true before outputStream is requested, or that call fails.
            c.doOutput = true
            c.outputStream.write(body)
        }

        c.connect()
        return c
    }

    /**
     * A failure here is logged and reported to the request as a null response plus the exception.
     */
    fun readResponse(connection: HttpURLConnection) {
        try {
            val bos = ByteArrayOutputStream()
            val statusCode = connection.responseCode
            if (statusCode in 200..300) {
                logd { SuccessCodeLog(statusCode)() }
            } else {
                loge { ErrorCodeLog(statusCode)() }
            }
            val message = connection.responseMessage
            // Case-insensitive ordering lets the Content-Length lookup below match whatever casing
            // the server sends.
            val headers = TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER).apply {
                val map = HashMap<String?, List<String>>(connection.headerFields)
                // The status line is reported under a null key
                map.remove(null)
                putAll(map as Map<String, List<String>>)
            }

            // Statuses of 400 and above are read from the error stream instead of the input
            // stream; with no body the error stream is null and the body is empty.
            val success = statusCode in 200..399
            val inputStream = if (success) connection.inputStream else connection.errorStream
            val bytesExpected = if (headers.containsKey("Content-Length")) {
                headers.get("Content-Length")!!.get(0).toInt()
            } else {
                -1
            }
            var bytesRead: Int
            val buffer = ByteArray(4096)
            while (true) {
                // A null error stream reads as end of data, which gives an empty body.
                bytesRead = inputStream?.read(buffer) ?: -1
                if (bytesRead == -1) {
                    break
                }
                bos.write(buffer, 0, bytesRead)
            }

            val response = HttpResponse(bos.toByteArray(), statusCode, message, headers as TreeMap<String, Any>)
            if (!success) {
                logd { ResponseBodyLog(response)() }
            }
            req.complete(response, null)
        } catch (e: Exception) {
            loge(e) { ConnectionErrorLog(e)() }
            // Exceptions that are not IOExceptions are wrapped, so the request always receives an
            // IOException.
            req.complete(null, e as? IOException ?: IOException(e))
        } finally {
            // Disconnect runs on success and on failure, after complete has been called.
            connection.disconnect()
        }
    }
}
