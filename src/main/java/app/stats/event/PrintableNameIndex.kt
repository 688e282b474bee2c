/*
 * Maps each EventNames printable name to its constant. If two constants share a name, the last one
 * wins.
 */
package app.stats.event

import com.pelririx.android.stats.events.EventNames

class PrintableNameIndex {
    val valueMap = EventNames.values().associateBy { it.printableName }
}
