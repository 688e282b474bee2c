/*
 * Decodes bytes as UTF-8 text; null or empty input gives an empty string.
 */
package app.stats.http

import java.nio.charset.StandardCharsets

internal object ResponseBodyReader {
    fun decode(bytes: ByteArray?): String =
        if (bytes == null || bytes.isEmpty()) "" else String(bytes, StandardCharsets.UTF_8)
}
