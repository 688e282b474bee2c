/*
 * Stand-in for the Play Store's install-referrer service (com.android.vending's
 * GetInstallReferrerService), which the Robolectric device doesn't have. It answers the referrer it
 * is given, as the Play Store answers the one the app was installed with. install() puts it on the
 * device: the Play Store package at a version the client accepts, the service with its intent
 * filter, and the binder that binding to it gives.
 */
package stubs

import android.app.Application
import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import org.robolectric.Shadows.shadowOf

class InstallReferrerService(private val referrer: String) : IGetInstallReferrerService.Stub() {

    override fun c(request: Bundle): Bundle = Bundle().apply { putString("install_referrer", referrer) }

    companion object {
        private const val PLAY_STORE = "com.android.vending"

        fun install(app: Application, referrer: String) {
            val service = ComponentName(PLAY_STORE, "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
            shadowOf(app.packageManager).apply {
                installPackage(PackageInfo().apply {
                    packageName = PLAY_STORE
                    longVersionCode = 80837300
                    applicationInfo = ApplicationInfo().apply { packageName = PLAY_STORE }
                })
                addServiceIfNotPresent(service)
                addIntentFilterForService(service, IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"))
            }
            shadowOf(app).setComponentNameAndServiceForBindService(service, InstallReferrerService(referrer))
        }
    }
}
