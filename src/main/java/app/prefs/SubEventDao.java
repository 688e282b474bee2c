/*
 * Holds the Room database and three shared write helpers for SubEvent rows: one inserts, one
 * deletes by order id, and one sets the renew count. The callables in this package use all of them
 * through these fields.
 */
package app.prefs;

import androidx.room.RoomDatabase;

import com.pelririx.android.stats.storage.StatsDatabase;

public final class SubEventDao implements SubEventDaoApi {

    public final RoomDatabase __db;

    public final SubEventInsertAdapter subEventInsertAdapter;

    public final SubEventDeleteStatement subEventDeleteStatement;

    public final SubEventRenewStatement subEventRenewStatement;

    public SubEventDao(StatsDatabase statsDatabase) {
        this.__db = statsDatabase;
        this.subEventInsertAdapter = new SubEventInsertAdapter(statsDatabase);
        this.subEventDeleteStatement = new SubEventDeleteStatement(statsDatabase);
        this.subEventRenewStatement = new SubEventRenewStatement(statsDatabase);
    }
}
