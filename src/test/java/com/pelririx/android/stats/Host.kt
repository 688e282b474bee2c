package com.pelririx.android.stats

import android.app.Application
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Looper
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import app.prefs.QuickStatsPrefs
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app around the library: its manifest ids, its Firebase listener and its start. Robolectric
 * keeps one class loader for all tests, so what an earlier test's start left behind in the
 * library, androidx.startup and WorkManager is cleared first.
 */
internal object Host {
    val firebaseEvents = CopyOnWriteArrayList<Pair<String, Bundle>>()

    /** Leaves the library as a new process finds it, before its start. */
    fun reset(): Application {
        val app = RuntimeEnvironment.getApplication()
        clear(StatsUtils::class.java, "dbInstance")
        clear(AppInitializer::class.java, "sInstance")
        clear(WorkManagerImpl::class.java, "sDefaultInstance", "sDelegatedInstance")
        PelririxStats.hasInitialised = false
        StatsUtils.localPrefs = QuickStatsPrefs(app)
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply {
                putString("com.pelririx.android.apid", "ap-test")
                putString("com.pelririx.android.acid", "ac-test")
            }
        firebaseEvents.clear()
        PelririxStats.listenToFirebaseEvents { name, params -> firebaseEvents += name to params }
        return app
    }

    /** The app's start: the provider from the manifest runs androidx.startup's initializers. */
    fun start(online: Boolean = false): Application = reset().also {
        setOnline(it, online)
        Robolectric.setupContentProvider(InitializationProvider::class.java)
    }

    /** The device's network: connected over Wi-Fi, or not connected. */
    fun setOnline(app: Application, online: Boolean) =
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setDefaultNetworkActive(online)

    fun names() = firebaseEvents.map { it.first }

    /** Runs the main looper and waits until [done] holds, as the library's threads finish. */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    private fun clear(type: Class<*>, vararg fields: String) = fields.forEach {
        type.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
    }
}
