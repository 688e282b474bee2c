/*
 * Holds the Room database together with the insert adapter and the delete statement for IapEvent
 * rows. The callables in this package reach all three through these fields.
 */
package app.prefs;

import androidx.room.RoomDatabase;

import com.pelririx.android.stats.storage.StatsDatabase;

public final class IapEventDao implements IapEventDaoApi {

    public final RoomDatabase __db;

    public final IapEventInsertAdapter insertAdapter;

    public final IapEventDeleteStatement deleteStatement;

    public IapEventDao(final StatsDatabase statsDatabase) {
        this.__db = statsDatabase;
        this.insertAdapter = new IapEventInsertAdapter(statsDatabase);
        this.deleteStatement = new IapEventDeleteStatement(statsDatabase);
    }

}
