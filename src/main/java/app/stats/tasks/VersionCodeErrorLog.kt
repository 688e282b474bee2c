/*
 * Supplies the exception's message as log text, or a fixed fallback when that message is null.
 */
package app.stats.tasks

import android.content.pm.PackageManager.NameNotFoundException

class VersionCodeErrorLog(private val exception: NameNotFoundException) : () -> String {

    override fun invoke() =
        exception.message ?: "getVersionCode: PackageManager.NameNotFoundException"
}
