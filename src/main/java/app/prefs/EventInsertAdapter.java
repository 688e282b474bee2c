/*
 * Turns a stats event into the seven parameters of an insert into the Event table. The name enum
 * is stored as the text of its constant, the time is stored as a number, and absent strings are
 * stored as SQL NULL.
 */
package app.prefs;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.stats.event.StatsEvent;

import com.pelririx.android.stats.storage.StatsDatabase;

public final class EventInsertAdapter extends EntityInsertionAdapter<StatsEvent> {

    public final EventDao eventDao;

    public EventInsertAdapter(final EventDao eventDao, StatsDatabase database) {
        super(database);
        this.eventDao = eventDao;
    }

    @Override
    public String createQuery() {
        // The column list fixes the bind positions 1 to 7 used below, so the two must change
        // together. nullif turns a bound id of 0 into NULL instead of storing a literal key of 0.
        // OR ABORT makes a constraint conflict fail the statement rather than replace the existing
        // row.
        return "INSERT OR ABORT INTO `Event` (`id`,`event_name`,`event_id`,`time`,`cgid`,`revenue_stream_id`,`optional_params`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, StatsEvent value) {
        // The sequence feeds the id column; for example, an event whose sequence is 0 is inserted
        // with a NULL id because of nullif.
        stmt.bindLong(1, value.sequence);
        if (value.name == null) {
            stmt.bindNull(2);
        } else {
            final String _tmp;
            // Each constant is stored as its exact name, so PURCHASE_UPDATE is written as the text
            // PURCHASE_UPDATE. A constant with no case here falls to default and makes bind throw,
            // so any new constant needs its own case.
            switch (value.name) {
                case AD_VIEWED:
                    _tmp = "AD_VIEWED";
                    break;
                case PURCHASE_UPDATE:
                    _tmp = "PURCHASE_UPDATE";
                    break;
                case PURCHASE_CURRENT:
                    _tmp = "PURCHASE_CURRENT";
                    break;
                case PURCHASE_HISTORY:
                    _tmp = "PURCHASE_HISTORY";
                    break;
                case PRODUCTS:
                    _tmp = "PRODUCTS";
                    break;
                case CUSTOM_REVENUE:
                    _tmp = "CUSTOM_REVENUE";
                    break;
                case DAU:
                    _tmp = "DAU";
                    break;
                case AD_CLICKED:
                    _tmp = "AD_CLICKED";
                    break;
                default:
                    throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + value.name);
            }
            stmt.bindString(2, _tmp);
        }
        if (value.eventId == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindString(3, value.eventId);
        }
        // time is a primitive and is always bound as a number. The string fields that follow bind
        // NULL when they are absent.
        stmt.bindLong(4, value.time);
        if (value.cgid == null) {
            stmt.bindNull(5);
        } else {
            stmt.bindString(5, value.cgid);
        }
        if (value.revenueStreamId == null) {
            stmt.bindNull(6);
        } else {
            stmt.bindString(6, value.revenueStreamId);
        }
        if (value.optionalParams == null) {
            stmt.bindNull(7);
        } else {
            stmt.bindString(7, value.optionalParams);
        }
    }
}
