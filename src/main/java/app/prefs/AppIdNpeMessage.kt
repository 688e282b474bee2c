/*
 * Lazily yields a null-pointer error's message for app-id logging, or a fallback.
 */
package app.prefs

internal class AppIdNpeMessage(
    val exception: NullPointerException,
) : () -> String {
    override fun invoke(): String = exception.message ?: "appId get: NullPointerException"
}
