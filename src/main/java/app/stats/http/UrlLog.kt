/*
 * Builds a debug message showing the full request URL.
 */
package app.stats.http

import java.net.URL

internal class UrlLog(private val url: URL) : () -> String {
    override fun invoke(): String = "Http : URL : $url"
}
