/*
 * Lazily yields a missing-package error's message for account-id logging, or a fixed fallback.
 */
package app.prefs

import android.content.pm.PackageManager

internal class AccountIdNotFoundMessage(
    val exception: PackageManager.NameNotFoundException,
) : () -> String {
    override fun invoke(): String = exception.message ?: "accountId get: NameNotFoundException"
}
