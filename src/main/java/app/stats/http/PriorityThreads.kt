package app.stats.http

import android.os.HandlerThread
import android.os.Process

/**
 * The handler threads that requests run on, one per priority level, started once per process;
 * counter picks the level (-2 lowest, -1 low, 0 normal).
 */
internal class PriorityThreads {
    var counter = 0

    val lowestThread: HandlerThread get() = lowest
    val lowThread: HandlerThread get() = low
    val normalThread: HandlerThread get() = normal

    fun reset(): PriorityThreads {
        counter = 0
        return this
    }

    private companion object {
        val lowest by lazy { started("stats-http-lowest", Process.THREAD_PRIORITY_LOWEST) }
        val low by lazy { started("stats-http-low", Process.THREAD_PRIORITY_BACKGROUND) }
        val normal by lazy { started("stats-http-normal", Process.THREAD_PRIORITY_DEFAULT) }

        fun started(name: String, priority: Int) = HandlerThread(name, priority).apply { start() }
    }
}
