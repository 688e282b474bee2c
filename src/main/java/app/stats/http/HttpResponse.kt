/*
 * Holds a finished HTTP response: the raw body bytes, status code, status message and headers,
 * with bodyText decoding the bytes as UTF-8. equals compares the body by content, so two responses
 * with equal bytes in different arrays are equal. hashCode combines the same four fields, so equal
 * responses hash alike. toString prints the bytes as numbers, not as text.
 */
package app.stats.http

import org.json.JSONException
import org.json.JSONObject
import java.util.TreeMap

internal class HttpResponse(
    val data: ByteArray,
    val status: Int,
    val message: String,
    respHeaders: TreeMap<String, Any>,
) {
    /**
     * Exposed through the read-only Map type over the given TreeMap, so the header keys stay
     * sorted.
     */
    val respHeaders: Map<String, Any> = respHeaders

    fun bodyText(): String = ResponseBodyReader.decode(data)

    /** An empty or non-JSON body, such as a server's error page, reads as an empty object. */
    fun bodyJson(): JSONObject = try { JSONObject(bodyText()) } catch (e: JSONException) { JSONObject() }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (other !is HttpResponse) return false
        if (!data.contentEquals(other.data)) return false
        if (status != other.status) return false
        if (message != other.message) return false
        return respHeaders == other.respHeaders
    }

    override fun hashCode(): Int {
        var result = data.contentHashCode()
        result = 31 * result + status
        result = 31 * result + message.hashCode()
        result = 31 * result + respHeaders.hashCode()
        return result
    }

    override fun toString(): String =
        "Response(data=${data.contentToString()}, status=$status, message=$message, respHeaders=$respHeaders)"
}
