@file:JvmName("StatsLoggerKt")

package com.pelririx.android.stats.logging

import android.util.Log

/**
 *These are top-levels logging backend, working with [StatsLogger].
 */

const val SDK_LOG_TAG = "Pelririx"

/**
 * The message lambda runs only when debug is enabled, so building the string costs nothing
 * otherwise.
 */
fun logv(error: Throwable? = null, m: () -> String) {
    if (StatsLogger.isDebugEnabled()) {
        StatsLogger.writeLog(Log.VERBOSE, m(), error)
    }
}

fun logi(error: Throwable? = null, m: () -> String) {
    if (StatsLogger.isDebugEnabled()) {
        StatsLogger.writeLog(Log.INFO, m(), error)
    }
}

fun logd(error: Throwable? = null, m: () -> String) {
    if (StatsLogger.isDebugEnabled()) {
        StatsLogger.writeLog(Log.DEBUG, m(), error)
    }
}


/**
 * Logged even when debug is disabled.
 */
fun logw(error: Throwable? = null, m: () -> String) {
    // The property is not read here, so warnings reach logcat in every build.
    StatsLogger.writeLog(Log.WARN, m(), error)
}

/**
 * Logged even when debug is disabled.
 */
fun loge(error: Throwable? = null, m: () -> String) {
    StatsLogger.writeLog(Log.ERROR, m(), error)
}
