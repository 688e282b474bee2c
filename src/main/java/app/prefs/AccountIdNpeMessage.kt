/*
 * Lazily yields a null-pointer error's message for account-id logging, or a fallback.
 */
package app.prefs

internal class AccountIdNpeMessage(
    val exception: NullPointerException,
) : () -> String {
    override fun invoke(): String = exception.message ?: "accountId get: NullPointerException"
}
