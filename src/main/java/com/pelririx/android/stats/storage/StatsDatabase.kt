/*
 * Room database with three tables, one per entity class, at schema version 3. Room generates the
 * implementation, and each abstract accessor returns the data access object for one table.
 */
package com.pelririx.android.stats.storage

import androidx.room.Database
import androidx.room.RoomDatabase

import app.prefs.EventDaoApi
import app.prefs.IapEventDaoApi
import app.prefs.SubEventDaoApi
import app.stats.event.StatsEvent

import com.pelririx.android.stats.events.IapEvent
import com.pelririx.android.stats.events.SubEvent

@Database(
    entities = [
        StatsEvent::class,
        SubEvent::class,
        IapEvent::class,
    ],
    version = 3,
)
internal abstract class StatsDatabase : RoomDatabase() {
    abstract fun eventDao(): EventDaoApi

    abstract fun subEventDao(): SubEventDaoApi

    abstract fun iapEventDao(): IapEventDaoApi
}
