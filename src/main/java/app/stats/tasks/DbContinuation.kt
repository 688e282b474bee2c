@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.stats.tasks

import android.content.Context
import com.pelririx.android.stats.StatsUtils
import kotlinx.coroutines.sync.Mutex
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation for the suspending getDb; it carries the saved context, mutex and resume label
 * between suspension points.
 */
internal class DbContinuation(
    val utils: StatsUtils,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {

    var context: Context? = null
    var mutex: Mutex? = null

    var result: Any? = null
    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // Setting the sign bit marks this as a resumed call, so getDb reuses this continuation
        // instead of allocating a new one.
        label = label or Integer.MIN_VALUE
        // Re-enters getDb with this continuation so it resumes from the saved state
        return (utils::getDb as (Context?, Continuation<Any?>) -> Any?)(null, this)
    }
}
