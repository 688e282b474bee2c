/*
 * Routes the SDK's log calls to logcat and, once enabled with a context, to a capped text file in
 * the app's files directory. The top-level log functions build the message lazily and pass it to
 * writeLog, which always tags it with SDK_LOG_TAG and hands it to the logcat interceptor. That
 * interceptor splits long messages into chunks and, for each chunk, prints it and launches an IO
 * coroutine that writes it to the file under a mutex. Verbose, info and debug calls are dropped
 * unless the debug system property is set, while warnings and errors always pass.
 * enableFileWriting must run before any file write, since it sets the context that writeToFile
 * reads.
 */
package com.pelririx.android.stats.logging

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
import java.lang.ref.WeakReference
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardOpenOption
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.io.path.writeText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Internal Logger.
 * Has helper method to get adb shell property status for debugging.
 */
internal object StatsLogger {

    /**
     * Each onLog call reaches printLog once per chunk, so a chunked message becomes several logcat
     * entries and several file lines.
     */
    private val logcatLogger = object : LogInterceptor {

        private fun printLog(level: Int, tag: String, message: String, error: Throwable?) {
            // Levels other than these five, such as Log.ASSERT, print nothing to logcat but still
            // fall through to the file write below.
            when (level) {
                Log.VERBOSE -> {
                    Log.v(tag, message, error)
                }

                Log.DEBUG -> {
                    Log.d(tag, message, error)
                }

                Log.INFO -> {
                    Log.i(tag, message, error)
                }

                Log.WARN -> {
                    Log.w(tag, message, error)
                }

                Log.ERROR -> {
                    Log.e(tag, message, error)
                }
            }
            // File writes run off the caller's thread on the IO dispatcher, each in a new scope,
            // so the order of lines in the file follows coroutine scheduling, not call order; the
            // lock lets one write read and rewrite the file at a time.
            if (fileWritingEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CoroutineScope(Dispatchers.IO).launch {
                    fileLock.withLock { writeToFile(tag, message) }
                }
            }
        }

        override fun onLog(level: Int, tag: String, message: String, error: Throwable?) {
            // Long messages are split into chunks of MESSAGE_CHAR_LIMIT characters so logcat shows them in full.
            if (message.length > MESSAGE_CHAR_LIMIT) {

                val chunkSize = MESSAGE_CHAR_LIMIT
                // numChunks is the last zero-based chunk index, so for an 8000-character message
                // the labels run from "chunk 0 of 2" to "chunk 2 of 2", with slices 0-3499,
                // 3500-6999 and 7000-7999.
                val numChunks = message.length / chunkSize
                for (i in 0..numChunks) {
                    val chunkBuilder = StringBuilder("chunk $i of $numChunks: ")
                    val max = chunkSize * (i + 1)
                    // Every chunk after the first puts its text on a new line after the label, and
                    // every chunk ends with a newline.
                    if (i != 0) {
                        chunkBuilder.append("\n")
                    }
                    // The last slice runs to the end of the message, since max would go past its
                    // length.
                    if (max >= message.length) {
                        chunkBuilder.append(
                            message.substring(
                                chunkSize * i,
                            )
                        )
                    } else {
                        chunkBuilder.append(
                            message.substring(
                                chunkSize * i,
                                max,
                            )
                        )
                    }
                    chunkBuilder.append("\n")
                    printLog(level, tag, chunkBuilder.toString(), error)
                }
            } else {
                printLog(level, tag, message, error)
            }
        }
    }

    interface LogInterceptor {
        fun onLog(level: Int, tag: String, message: String, error: Throwable? = null)
    }

    var enableFixedTagName = false

    /**
     * Read both when a log is printed and again inside writeToFile, so turning it off also stops
     * writes that were launched but have not yet run.
     */
    private var fileWritingEnabled: Boolean = false

    // Constants
    private const val TAG_CHAR_LIMIT = 23
    private const val MESSAGE_CHAR_LIMIT = 3500
    private const val SYSTEM_PROP_NAME = "android.os.SystemProperties"
    private const val PELRIRIX_STATS_SYSTEM_PROP_KEY = "debug.com.pelririx.android.stats"

    private const val MAX_FILE_LOG_LINES = 1000
    private const val FILE_NAME = "stats-log.txt"

    /**
     * Held weakly so the logger does not keep the caller's context alive; it is only read when
     * fileWritingEnabled is true, and enableFileWriting sets both together.
     */
    private lateinit var context: WeakReference<Context>

    /**
     * Serialises writeToFile, whose read-then-rewrite of the whole file would lose lines if two
     * coroutines overlapped.
     */
    private val fileLock = Mutex()

    /**
     * Looks up android.os.SystemProperties by reflection on every call and returns true when the
     * debug key holds any non-empty value; if the lookup throws, it logs through loge, which skips
     * this check, and returns false.
     */
    private fun getSystemStatsDebugProperty(): Boolean {
        var result: String? = null
        try {
            val c = Class.forName(SYSTEM_PROP_NAME)
            val get = c.getMethod("get", String::class.java)
            result = get.invoke(null, PELRIRIX_STATS_SYSTEM_PROP_KEY) as String
        } catch (e: Exception) {
            loge(e) { e.message ?: "getSystemStatsDebugProperty: exception" }
        }
        return !result.isNullOrEmpty()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private suspend fun writeToFile(tag: String, msg: String) {
        if (!fileWritingEnabled) {
            Log.w("writeToFile", "Filewriting not enabled")
            return
        }

        // If the reference has been cleared, the write is skipped and only a warning goes to
        // logcat.
        context.get()?.let { ctx ->
            val date = Date(System.currentTimeMillis())
            val simpleDateFormat = SimpleDateFormat("dd/MM-yyyy HH:mm:ss:SSS", Locale.ENGLISH)
            val formattedDate = simpleDateFormat.format(date)
            ctx.run {
                try {
                    val path: Path = Paths.get("${filesDir}/$FILE_NAME")
                    val formattedMessage = formattedDate + "; Tag: $tag; Message: $msg" + "\n"
                    val indexKey = "line-index="

                    if (!Files.exists(path)) {
                        val firstLine = indexKey + "1" + "\n"
                        path.writeText(
                            firstLine,
                            charset = Charsets.UTF_8,
                            StandardOpenOption.CREATE
                        )
                    }

                    val allLines: MutableList<String> =
                        Files.readAllLines(path, Charsets.UTF_8).toMutableList()

                    // Until the file holds the header plus 1000 log lines, new lines are appended,
                    // so a 1000-line file grows to 1001 while the header index stays at 1.
                    if (allLines.size <= MAX_FILE_LOG_LINES) {
                        path.writeText(
                            formattedMessage,
                            charset = Charsets.UTF_8,
                            StandardOpenOption.APPEND
                        )
                    } else {
                        try {
                            val currentIndex =
                                Integer.parseInt(allLines.first().substringAfterLast("="))
                            allLines[currentIndex] = formattedMessage.removeSuffix("\n")
                            allLines[0] = indexKey + nextLineIndex(currentIndex)
                            // Keeps the header and the MAX_FILE_LOG_LINES lines of the ring.
                            val newList: List<String> = allLines.subList(0, MAX_FILE_LOG_LINES + 1)
                            Log.d("TAG", "writeToFile: List size ${newList.size}")
                            Files.write(
                                path,
                                newList,
                                Charsets.UTF_8,
                                StandardOpenOption.TRUNCATE_EXISTING
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } ?: Log.w("writeToFile", "Context is null")
    }

    /**
     * Cycles through 1 to MAX_FILE_LOG_LINES and skips 0, so the header line is never overwritten.
     */
    private fun nextLineIndex(currentLineIndex: Int): Int {
        return if (currentLineIndex >= MAX_FILE_LOG_LINES) 1 else currentLineIndex + 1
    }

    /**
     * Every message uses SDK_LOG_TAG as its tag, whatever the caller.
     */
    fun writeLog(level: Int, message: String, error: Throwable? = null) {
        logcatLogger.onLog(level, SDK_LOG_TAG, message, error)
    }

    fun isDebugEnabled(): Boolean = getSystemStatsDebugProperty()

    /**
     * Stores the context and the flag together; calling it with enabled false stops later file
     * writes but keeps the context reference.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun enableFileWriting(ctx: Context, enabled: Boolean) {
        context = WeakReference(ctx)
        fileWritingEnabled = enabled
    }
}

/**
 * The top-level logging functions, working with [StatsLogger].
 */

const val SDK_LOG_TAG = "Pelririx"

/**
 * The message lambda runs only when the debug property is set, so an expensive string costs
 * nothing otherwise, but the property is still read by reflection on every call.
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
    // The lambda is evaluated on every call, since warnings skip the debug check.
    StatsLogger.writeLog(Log.WARN, m(), error)
}

/**
 * Logged even when debug is disabled.
 */
fun loge(error: Throwable? = null, m: () -> String) {
    // getSystemStatsDebugProperty reports its own failures through this path, and this causes no
    // recursion because this path never reads the debug property.
    StatsLogger.writeLog(Log.ERROR, m(), error)
}
