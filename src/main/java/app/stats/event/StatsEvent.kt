/*
 * Holds one statistics event. Every field except optionalParams is read-only, and @JvmField
 * exposes each as a plain field to Java callers.
 */
package app.stats.event

import com.pelririx.android.stats.events.EventNames

data class StatsEvent(
    @JvmField val sequence: Int,
    @JvmField val name: EventNames?,
    @JvmField val eventId: String?,
    @JvmField val time: Long,
    @JvmField val cgid: String?,
    @JvmField val revenueStreamId: String?,
    @JvmField var optionalParams: String?
) {
    /**
     * Creates a new event with sequence 0 and non-null name, eventId and cgid. revenueStreamId and
     * optionalParams default to null.
     */
    constructor(
        name: EventNames, eventId: String, time: Long, cgid: String,
        revenueStreamId: String? = null, optionalParams: String? = null
    ) : this(
        0,
        name,
        eventId,
        time,
        cgid,
        revenueStreamId,
        optionalParams
    )

    /**
     * Prints sequence under the label "id", next to eventId, so log lines show both values.
     */
    override fun toString(): String =
        "Event(id=$sequence, name=$name, eventId=$eventId, time=$time, cgid=$cgid, " +
            "revenueStreamId=$revenueStreamId, optionalParams=$optionalParams)"
}
