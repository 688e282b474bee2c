/*
 * Stand-in for the Android app that hosts the library, with Robolectric as its device: what the
 * app's merged manifest gives (its apid and acid), the Play Store it was installed from (the
 * referrer stand-in), its Firebase listener and its start, where the provider from the manifest
 * runs androidx.startup's initializers, PelririxStatsInitializer among them.
 *
 * AppStart is the README's start command: the app starts online against the stats and config
 * stand-in, makes one public call, and prints what came back.
 */
package stubs

import android.app.Application
import android.os.Bundle
import android.os.Looper
import androidx.startup.InitializationProvider
import androidx.work.WorkManager
import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.events.EventNames
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

object HostApp {
    const val REFERRER = "utm_source=stand-in&utm_medium=install"

    /** The app as installed on the device, before it starts. */
    fun install(app: Application) {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply {
                putString("com.pelririx.android.apid", "ap-test")
                putString("com.pelririx.android.acid", "ac-test")
            }
        InstallReferrerService.install(app, REFERRER)
    }

    /**
     * The app's start: its listener first, as Application.attachBaseContext sets it on a device,
     * then the provider that its manifest declares, which the device creates before onCreate.
     */
    fun start(listener: (String, Bundle) -> Unit) {
        PelririxStats.listenToFirebaseEvents(listener)
        Robolectric.setupContentProvider(InitializationProvider::class.java)
    }
}

@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        StatsServer.start()
        val app = RuntimeEnvironment.getApplication()
        HostApp.install(app)
        HostApp.start { name, params -> println("firebase event: $name $params") }
        val prefs = app.getSharedPreferences("quick_stats", 0)
        until { prefs.getString("cgid", null) != null }

        PelririxStats.dispatchEvent(app, EventNames.PURCHASE_UPDATE, mapOf("sku" to "gold"))
        until { StatsServer.requests.any { it.first == "/stats" } }

        StatsServer.requests.forEach { (path, body) -> println("the stand-in received on $path: $body") }
        println("cgid stored: ${prefs.getString("cgid", null)}, referrer stored: ${prefs.getString("install_referer", null)}")
        for (name in listOf("quick_config_dispatch_worker", "quick_stats_dispatch_worker")) {
            val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().single()
            println("scheduled: $name ${work.state}, every ${work.periodicityInfo?.repeatIntervalMillis?.div(3_600_000)} h")
        }
    }

    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
