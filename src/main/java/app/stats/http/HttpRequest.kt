package app.stats.http

import java.io.IOException

/**
 * What HttpRequestTask sends, and where it hands the outcome back.
 */
internal interface HttpRequest {
    fun baseUrl(): String

    fun path(): String

    fun headers(): Map<String, String>

    fun body(): ByteArray?

    fun complete(response: HttpResponse?, e: IOException?)
}
