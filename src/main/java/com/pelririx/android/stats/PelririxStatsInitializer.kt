/*
 * Runs the stats library's initialise at app startup through AndroidX App Startup, declaring
 * WorkManager's initializer as a dependency so it runs first.
 */
package com.pelririx.android.stats

import android.content.Context
import androidx.startup.Initializer
import androidx.work.WorkManagerInitializer

class PelririxStatsInitializer : Initializer<Unit> {
  override fun dependencies(): List<Class<out Initializer<*>>> {
    return listOf(WorkManagerInitializer::class.java)
  }

  override fun create(context: Context) {
    // initialise my library
    PelririxStats.initialise(context)
  }
}
