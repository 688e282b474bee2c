package com.pelririx.android.stats

import android.app.Application
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Looper
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import androidx.work.impl.WorkManagerImpl
import app.prefs.QuickStatsPrefs
import com.pelririx.android.stats.events.FirebaseStatBroadcast
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.HostApp
import stubs.StatsServer

/**
 * The app around the library (stubs.HostApp) as each test starts it. Robolectric keeps one class
 * loader for all tests, so what an earlier test's start left behind in the library,
 * androidx.startup, WorkManager and the process lifecycle is cleared first.
 */
internal object Host {
    val firebaseEvents = CopyOnWriteArrayList<Pair<String, Bundle>>()

    /** Leaves the library as a new process finds it, before its start. */
    fun reset(): Application {
        val app = RuntimeEnvironment.getApplication()
        clear(StatsUtils::class.java, "dbInstance")
        clear(AppInitializer::class.java, "sInstance")
        clear(WorkManagerImpl::class.java, "sDefaultInstance", "sDelegatedInstance")
        val lifecycle = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        @Suppress("UNCHECKED_CAST")
        (LifecycleRegistry::class.java.getDeclaredField("observerMap").apply { isAccessible = true }
            .get(lifecycle) as Iterable<Map.Entry<LifecycleObserver, *>>).map { it.key }.forEach(lifecycle::removeObserver)
        PelririxStats.hasInitialised = false
        StatsUtils.localPrefs = QuickStatsPrefs(app)
        HostApp.install(app)
        firebaseEvents.clear()
        return app
    }

    /** The app's start; online, against the stand-in server, it waits for the config exchange. */
    fun start(online: Boolean = false): Application = reset().also {
        if (online) StatsServer.start()
        setOnline(it, online)
        HostApp.start { name, params -> firebaseEvents += name to params }
        if (online) waitFor("the start's config exchange") { FirebaseStatBroadcast.EVENT_FIRST_CONFIG_RECEIVED in names() }
    }

    /** The device's network: connected over Wi-Fi, or not connected. */
    fun setOnline(app: Application, online: Boolean) =
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setDefaultNetworkActive(online)

    fun names() = firebaseEvents.map { it.first }

    fun events(app: Application) = runBlocking(Dispatchers.IO) { StatsUtils.getEvents(app) }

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
