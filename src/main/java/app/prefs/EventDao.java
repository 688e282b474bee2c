/*
 * Writes batches of stats events to the Room database, putting every event passed to one call into
 * a single transaction through the shared insert adapter.
 */
package app.prefs;

import androidx.room.RoomDatabase;

import app.stats.event.StatsEvent;

import com.pelririx.android.stats.storage.StatsDatabase;

public final class EventDao implements EventDaoApi {

    public final RoomDatabase __db;

    public final EventInsertAdapter insertAdapter;

    public EventDao(final StatsDatabase __db) {
        this.__db = __db;
        this.insertAdapter = new EventInsertAdapter(this, __db);
        new EventDeleteAdapter(__db);
    }

    public void insertAll(StatsEvent... stats) {
        // Room's check throws if this blocking write is made from inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // If any event fails to insert, setTransactionSuccessful is never reached, so
            // endTransaction rolls back every row of the batch, not just the failing one.
            insertAdapter.insert(stats);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

}
