/*
 * Turns a NameNotFoundException into a log message, returning fixed text that names getVersionName
 * when the exception has no message.
 */
package app.stats.tasks

import android.content.pm.PackageManager.NameNotFoundException

internal class NameNotFoundMessage(private val exception: NameNotFoundException) : () -> String {
    override fun invoke(): String {
        return exception.message ?: "getVersionName: PackageManager.NameNotFoundException"
    }
}
